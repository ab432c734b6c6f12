/*
 * Runs a feedback screen where the user types a message, may pick a gallery image, and submits. On
 * submit, the text, device details and a Base64 image are packed into one JSON string and posted
 * over HTTP on a worker thread. The result returns to the UI thread through a Handler: on success
 * the sent text is prepended to the shared messages list shown by FeedBackMessageAdapter, and on
 * failure the draft is kept in SharedPreferences. Replies from GetFeedBackService broadcasts are
 * prepended to the same list, which is loaded from a cache file on create and saved back on stop.
 */
package com.ss.camera.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraFeedBackMoreActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Static, so a value taken from an opening intent stays for later instances; it also names the
	 * directory that holds the chat history file.
	 */
	public static String productName = "BeditorCam";

	public static boolean initialized = true;

	public String productVersion;
	public String productVersionCode;

	public int statusBarColor;

	/**
	 * Text of the latest submit, read later by the Handler to build the shown message or to save
	 * as a draft.
	 */
	String content;

	private String address;

	private String imageName;

	private Bitmap imageBitmap;

	/**
	 * Gets one entry per submit and is cleared once the upload thread ends; toJson reads only its
	 * first entry.
	 */
	private List<FeedBackInfo> pendingFeedbacks; // 数据写入队列
	/**
	 * A single object reused across submits: device fields are set once in onCreate, while
	 * content, email and image are set on each submit.
	 */
	private FeedBackInfo pendingFeedback; // 当前待发数据

	FeedBackMessage newMessage;

	/**
	 * Index 0 is the newest entry: sent messages and service replies go to the front, while loaded
	 * history is appended at the end.
	 */
	List<FeedBackMessage> messages; // 上屏显示数据缓存

	FeedBackMessageAdapter adapter;

	/**
	 * JSON snapshot of messages that onStop writes to CHATDATA.txt; the writer thread sets it to
	 * null afterwards.
	 */
	private JSONArray chatCache;

	/**
	 * Raw file text read on a worker thread and parsed on the UI thread when message 300 arrives.
	 */
	String historyJson;

	ProgressDialog progressDialog;

	Handler handler;

	private final String submitUrl = "http://203.0.113.10:8000/web_feedback_wallpaper/feedback/insertdb_back.php";

	private SharedPreferences preferences;

	SharedPreferences.Editor preferencesEditor;

	private TelephonyManager telephonyManager;

	private ImageButton backButton;

	EditText messageInput;

	TextView imageNameText;

	private EditText addressInput;

	private Button submitButton;

	private RelativeLayout addImageLayout;

	private ListView messageList;

	private ImageView backView;

	private ImageView imagePreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity_main);

		Intent intent = getIntent();

		// Only an intent with this action supplies product and colour extras; otherwise the static
		// productName keeps its earlier value and the version fields stay null.
		if ("feedback.intent.openactivity".equals(intent.getAction())) {
			productName = intent.getStringExtra("product_name");
			productVersion = intent.getStringExtra("product_version");
			productVersionCode = intent.getStringExtra("product_version_code");
			statusBarColor = intent.getIntExtra("status_bar_color", getResources().getColor(R.color.feedback_title_color));
		}

		backButton = (ImageButton) findViewById(R.id.back);
		backView = (ImageView) findViewById(R.id.back);
		messageInput = (EditText) findViewById(R.id.feedback_et_message);
		addressInput = (EditText) findViewById(R.id.feedback_et_address);
		imageNameText = (TextView) findViewById(R.id.feedback_tv_image_name);
		submitButton = (Button) findViewById(R.id.feedback_btn_submit);
		addImageLayout = (RelativeLayout) findViewById(R.id.feedback_rl_addimage);
		messageList = (ListView) findViewById(R.id.feedback_lv_message);
		imagePreview = (ImageView) findViewById(R.id.image);

		backButton.setOnClickListener(this);
		backView.setOnClickListener(this);

		// 初始化ProgressDialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getResources().getString(R.string.feedback_sending));
		progressDialog.setCancelable(false);

		messageInput.addTextChangedListener(textWatcher);
		addImageLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		pendingFeedbacks = new ArrayList<FeedBackInfo>();
		pendingFeedback = new FeedBackInfo();
		messages = new ArrayList<FeedBackMessage>();

		preferences = getSharedPreferences("cache", Context.MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		messageInput.setText(preferences.getString("content_cache", ""));// 获取写入还未提交到服务器的输入框内容

		initialized = true; // init flag

		if (chatCache == null) {
			chatCache = new JSONArray();
		}

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 获取customer id
		pendingFeedback.uid = FeedBackUtils.getUid();
		pendingFeedback.phoneModel = Build.MODEL;
		pendingFeedback.androidVersion = Build.VERSION.RELEASE;
		pendingFeedback.country = telephonyManager.getNetworkCountryIso();
		pendingFeedback.operator = telephonyManager.getNetworkOperatorName();
		pendingFeedback.productName = productName;
		pendingFeedback.productVersion = productVersion;
		pendingFeedback.productVersionCode = productVersionCode;
		try {
			// The version fields taken from the intent are replaced here with fixed values, so
			// each upload carries these two.
			synchronized (CameraFeedBackMoreActivity.class) {
				pendingFeedback.productVersion = "7.0";
				pendingFeedback.productVersionCode = "65";
			}
		} catch (Exception e) {
		}
		if (handler == null) {
			// Created without a Looper argument, so it runs on the UI thread's looper; codes 100
			// (upload accepted), 200 (upload failed) and 300 (history read) are sent from worker
			// threads.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 100: {
						progressDialog.cancel();
						try {
							ToastUtils.makeText(CameraFeedBackMoreActivity.this, getResources().getString(R.string.feedback_succeed), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

						// 提交成功，添加数据绑定到holder
						SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Builds the shown record of the sent text; type 0 makes the adapter
						// inflate the client layout.
						newMessage = new FeedBackMessage();
						newMessage.time = sf.format(new Date());
						newMessage.content = content;
						newMessage.type = 0;
						newMessage.read = true;
						messages.add(0, newMessage); // 添加写入缓存

						// The server accepted the text, so the saved draft is cleared.
						preferencesEditor.putString("content_cache", "");
						preferencesEditor.apply();

						messageInput.setText("");

						imageNameText.setText("");
						// the picked image went with this message; the next one has none until picked
						imageBitmap = null;
						pendingFeedback.image = null;
						pendingFeedback.screenshot = null;
						findViewById(R.id.image_layout).setVisibility(View.GONE);

						adapter.notifyDataSetChanged();
						break;
					}
					case 200: {
						progressDialog.cancel();
						try {
							ToastUtils.makeText(CameraFeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

						// Keeps the unsent text so that onCreate can restore it into the input
						// next time.
						preferencesEditor.putString("content_cache", content);
						preferencesEditor.apply();
						break;
					}
					case 300: {
						if (historyJson != null && !historyJson.equals("")) {
							// Parsed history goes after any entries already in the list, such as
							// replies the receiver inserted first.
							messages.addAll(FeedBackUtils.parseHistory(historyJson));
						}
						adapter.notifyDataSetChanged();
						break;
					}
					}
					super.handleMessage(msg);
				}
			};
		}
		// Reads the cache file off the UI thread and hands the result over through historyJson and
		// message 300.
		new Thread() {
			@Override
			public void run() {
				super.run();
				historyJson = FeedBackFileUtils.readFile(FeedBackFileUtils.getCachePath(productName), "CHATDATA.txt");
				handler.sendEmptyMessage(300);
			}
		}.start();

		// Assigning the adapter here is early enough for message 300, because the Handler runs
		// that message on the UI thread only after onCreate returns.
		adapter = new FeedBackMessageAdapter(CameraFeedBackMoreActivity.this, messages);
		messageList.setAdapter(adapter);
		// A touch on the list hides the semicircle image; returning false leaves scrolling and
		// clicks to the list.
		messageList.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (view.getId() == R.id.feedback_lv_message) {
					findViewById(R.id.semicircle_img).setVisibility(View.GONE);
				}
				return false;
			}
		});

		getWindow().setBackgroundDrawable(null);
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The submit button is clickable only while the input holds text; the setText calls in
			// onCreate and after a successful send also pass through here.
			if (s.length() > 0) {
				submitButton.setClickable(true);
				submitButton.setBackgroundResource(R.drawable.feedback_btn_blue_bg);
			} else {
				submitButton.setClickable(false);
				submitButton.setBackgroundResource(R.drawable.feedback_btn_gray_bg);
			}
		}
	};

	/**
	 * The callbacks are empty: binding only keeps GetFeedBackService running while the activity is
	 * started.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		}

		@Override
		public void onServiceDisconnected(ComponentName comName) {
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// The binding and receiver set up here are released in onStop, so each start and stop pair
		// stays balanced.
		Intent bindIntent = new Intent(this, GetFeedBackService.class);
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GetFeedBackService.ACTION_FEEDBACK_UPDATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
			overridePendingTransition(0, R.anim.activity_out);
		} else if (v.getId() == R.id.feedback_rl_addimage) {
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 1 is the value onActivityResult checks for a picked image.
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				try {
					ToastUtils.makeText(CameraFeedBackMoreActivity.this, getResources().getString(R.string.feedback_no_find_image), Toast.LENGTH_SHORT).show();
				} catch (Exception e1) {
				}
			}

		} else if (v.getId() == R.id.feedback_btn_submit) {
			try {
				// The dialog cannot be cancelled by the user; it is closed by the Handler's 100
				// and 200 cases or by the no-network branch.
				progressDialog.show();
			} catch (Exception e) {
			}
			// 提交到服务器
			content = messageInput.getText().toString(); // 获取输入框内容值
			address = addressInput.getText().toString(); // 获取地址信息

			if (!content.equals("") && content != null) {
				pendingFeedback.content = content;

				if (address != null && !address.equals("")) {
					pendingFeedback.email = address; // 添加邮箱到待写入数据
				} else {
					pendingFeedback.email = "";
				}

				// The bitmap is encoded at submit time, not when it is picked; if compression
				// throws, image keeps its previous value.
				if (imageBitmap != null && !imageBitmap.isRecycled()) {
					try {
						pendingFeedback.image = imgToStrBase64(imageBitmap);
					} catch (IOException e) {
					}
				}

				// Without a network nothing is queued: the text is saved as a draft and the dialog
				// is closed.
				if (FeedBackUtils.isNetworkAvailable(CameraFeedBackMoreActivity.this)) {
					pendingFeedbacks.add(pendingFeedback); // 添加到待写入队列

					// The upload runs off the UI thread; whatever the outcome, the queue is
					// cleared and then one message, 100 or 200, goes to the Handler.
					new Thread() {
						@Override
						public void run() {

							Message message = new Message();
							try {
								// 写入到服务器
								if (upload(toJson(pendingFeedbacks))) {
									message.what = 100;
								} else {
									message.what = 200;
								}
							} catch (Exception e) {
								message.what = 200;
							} finally {
								pendingFeedbacks.clear();
							}
							handler.sendMessage(message);
						}
					}.start();
				} else {
					try {
						ToastUtils.makeText(CameraFeedBackMoreActivity.this, getResources().getString(R.string.feedback_fail_by_without_network), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}

					preferencesEditor.putString("content_cache", content);
					preferencesEditor.apply();

					progressDialog.cancel();
				}
			}
		}
	}

	/**
	 * Serializes only the first queued entry as a flat JSON object, and an empty or null list
	 * gives an empty string. JSONObject.put with a null value stores no key, so an entry with no
	 * picked image produces no "image" field.
	 */
	public static String toJson(List<FeedBackInfo> pendingFeedbacks) throws JSONException {
		JSONObject param = new JSONObject();
		if (pendingFeedbacks != null && pendingFeedbacks.size() > 0) {
			param.put("uid", pendingFeedbacks.get(0).uid);
			param.put("content", pendingFeedbacks.get(0).content);
			param.put("email", pendingFeedbacks.get(0).email);
			param.put("phone_model", pendingFeedbacks.get(0).phoneModel);
			param.put("android_version", pendingFeedbacks.get(0).androidVersion);
			param.put("country", pendingFeedbacks.get(0).country);
			param.put("operator", pendingFeedbacks.get(0).operator);
			param.put("image", pendingFeedbacks.get(0).image);
			param.put("screenshot", pendingFeedbacks.get(0).screenshot);
			param.put("product_name", pendingFeedbacks.get(0).productName);
			param.put("product_version", pendingFeedbacks.get(0).productVersion);
			param.put("product_version_code", pendingFeedbacks.get(0).productVersionCode);
			return param.toString();
		}
		return "";
	}

	/**
	 * Posts the JSON text as the raw request body to the host named by the feedback.host system
	 * property, or a fixed default. Only status 200 returns true; any other status returns false,
	 * and network errors propagate as IOException.
	 */
	public static boolean upload(String jsonParams) throws IOException {
		URL url = new URL("http://" + System.getProperty("feedback.host", "203.0.113.10:8000") + "/web_feedback_wallpaper/feedback/insertdb_back.php");
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		// Only connecting is limited, to 5 seconds; no read timeout is set here.
		httpUrlConnection.setConnectTimeout(5000);
		httpUrlConnection.setDoInput(true);
		httpUrlConnection.setDoOutput(true);// 参数传递
		httpUrlConnection.setUseCaches(false);
		httpUrlConnection.setRequestMethod("POST");
		httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
		httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		httpUrlConnection.setRequestProperty("Charset", "utf-8");
		httpUrlConnection.connect();
		// 写入参数
		OutputStream outputStream = httpUrlConnection.getOutputStream();
		outputStream.write(jsonParams.getBytes());
		outputStream.flush();
		outputStream.close();
		// Reading the status code completes the request; the response body is not read.
		int statusCode = httpUrlConnection.getResponseCode();
		httpUrlConnection.disconnect();
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	// 图片转成string
	private String imgToStrBase64(Bitmap bitmap) throws IOException {
		// Compresses as JPEG at quality 100, then encodes with Base64.DEFAULT, which wraps lines
		// every 76 characters; a null bitmap returns null.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			throw e;
		}
		return result;
	}

	@Override
	public void onStop() {
		super.onStop();

		// The list is converted on the UI thread; the worker thread only writes the resulting
		// text.
		chatCache = FeedBackUtils.toJsonArray(messages);

		new Thread(new Runnable() {
			public synchronized void run() {
				FeedBackFileUtils.writeFile(chatCache.toString(), FeedBackFileUtils.getCachePath(productName), "CHATDATA.txt");
				if (chatCache != null) // 释放资源
				{
					chatCache = null;
				}
			}
		}).start();

		// Mirrors onStart by unbinding and unregistering, keeping each start and stop pair
		// balanced.
		unbindService(serviceConnection);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		try {
			// The bitmap is recycled only here, and submit checks isRecycled before encoding it.
			if (imageBitmap != null && !imageBitmap.isRecycled()) {
				imageBitmap.recycle();
				imageBitmap = null;
			}
		} catch (Exception e) {
		}
		if (messages != null) {
			messages.clear();
		}

		if (pendingFeedbacks != null) {
			pendingFeedbacks.clear();
		}

		historyJson = null;
		if (messageInput != null && textWatcher != null) {
			messageInput.removeTextChangedListener(textWatcher);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches request code 1 from the add-image click.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				try {
					// If decoding fails, the earlier bitmap stays in place and the name lookup
					// below still runs.
					imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				} catch (Exception ignored) {
				}
				// 获取截屏路径
				String[] proj = { MediaStore.Images.Media.DATA };
				// The DATA column gives a file path that is used only to show a file name; with no
				// row, the method returns before the name or preview changes.
				Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null) cursor.close();
					return;
				}

				// 获取图片名
				String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
				// For a path ending in /DCIM/a.jpg the name is a.jpg; a null path or one with no
				// slash leaves the name null and the preview hidden.
				int index = imgPath != null ? imgPath.lastIndexOf("/") : -1;
				imageName = index != -1 ? imgPath.substring(index + 1) : null;
				// The name goes into the screenshot field of the next upload, while the image data
				// itself is set at submit.
				pendingFeedback.screenshot = imageName;

				if (imageName != null && !imageName.equals("")) {
					imageNameText.setText(imageName);

					try {
						// Loads the preview at one tenth size and keeps no disk cache.
						Glide.with(this).load(uri).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(imagePreview);
					} catch (Exception e) {
					}

					findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
				}
				cursor.close();
			}
		}
	}

	/**
	 * 意图接受器，接收数据更新UI
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() == GetFeedBackService.ACTION_FEEDBACK_UPDATE) {
				// 获取当前最新的messages
				String replyJson = intent.getStringExtra("data");
				if (replyJson != null && !replyJson.equals("")) {
					// Replies are put at the front so the newest appear first, matching where sent
					// messages go.
					messages.addAll(0, FeedBackUtils.parseMessages(replyJson));

					// 写入时间
					if (!messages.isEmpty()) {
						// Stores the largest timestamp across the whole list under "time";
						// starting from 0, timestamps 5, 12 and 9 leave 12.
						long time = 0;
						for (FeedBackMessage message : messages) {
							if (time < message.timestamp) {
								time = message.timestamp;
							}
						}

						preferencesEditor.putLong("time", time).apply();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button: it finishes with the exit animation and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
