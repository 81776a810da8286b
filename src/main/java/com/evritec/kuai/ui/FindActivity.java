/*
 * Shows the account tab in one of two layouts, chosen on every onStart from whether a non-empty
 * idToken is stored under "kuai". onStart calls checkLogin, sets the layout, then findViewById
 * binds that layout's views. In the logged-in layout, findViewById also calls info, which checks
 * the network and calls getInfo; getInfo's success callback fills the header through userInfo. A
 * server code of 2 clears the stored preferences and rebuilds the logged-out layout in place. Back
 * presses go through a double-press exit guarded by two static flags and a Timer.
 */
package com.evritec.kuai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evritec.kuai.R;
import com.evritec.kuai.adapter.MoreAdapter;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.web.IntegralRuleWeb;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity {
	/**
	 * Set by checkLogin and by the code-2 branch of getInfo; onStart and findViewById both branch
	 * on it, so it must be current before a layout is built.
	 */
	boolean loggedIn = false;
	/**
	 * Filled as strings from the server's data object in getInfo. userInfo parses currentPoint and
	 * needPoint as numbers and compares name with the literal "null", which org.json's getString
	 * returns for a JSON null.
	 */
	private String gender,name,rank,level,currentPoint,needPoint;

	private int code;
	private ListView loginList,moreList;
	private Button loginButton,gotoButton,progressButton;
	private Connection connection;
	private AlertDialog.Builder builder;
	private TextView nameText,levelText,vipText;
	private ProgressBar progressBar;
	private ImageView genderImage;
	private Intent intent;
	private MoreAdapter moreAdapter;
	/**
	 * Static, so these flags outlive this instance and are shared with any other instance of the
	 * activity.
	 */
	private static Boolean isExit=false;
	private static Boolean hasTask=false;
	/**
	 * goto_user_info passes the current name to MyAccount. rank_progress_btn shows current/needed
	 * experience, and the dialog's positive button opens IntegralRuleWeb; both values print as
	 * "null" until getInfo succeeds.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_button:
				openActivity(InputLoginActivity.class);
				break;
			case R.id.goto_user_info:
				intent = new Intent();
				intent.setClass(FindActivity.this, MyAccount.class);
				intent.putExtra("name", name);
				startActivity(intent);
				break;
			case R.id.rank_progress_btn:
				builder=new AlertDialog.Builder(FindActivity.this);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("查看规则", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openActivity(IntegralRuleWeb.class);
					}
				});
				builder.setTitle("提示");
				builder.setMessage("经验:"+currentPoint+"/"+needPoint);
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkLogin();
		if (!loggedIn) {
			setContentView(R.layout.main_more);
		} else {
			setContentView(R.layout.main_more_login);
		}
		// Must follow setContentView, because it looks views up in whichever layout was just set.
		findViewById();
	}

	@Override
	protected void findViewById() {
		moreAdapter=new MoreAdapter(this);
		if (!loggedIn) {
			loginButton = (Button) findViewById(R.id.login_button);
			loginButton.setOnClickListener(clickListener);
			moreList = (ListView) findViewById(R.id.more_list);
			moreList.setAdapter(moreAdapter);
			// An alpha of 150 out of 255 makes the login button background about 59% opaque.
			loginButton.getBackground().setAlpha(150);
			// Logged-out list: position 0 opens login, 1 AboutUs, 2 Opinion, 3 a call dialog;
			// other positions do nothing.
			moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						openActivity(InputLoginActivity.class);
						break;
					case 1:
						openActivity(AboutUs.class);
						break;
					case 2:
						openActivity(Opinion.class);
						break;
					case 3:
						AlertDialog.Builder builder=new AlertDialog.Builder(FindActivity.this);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer, so it depends on the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:0123-45678901"));
                                startActivity(intent);
							}
						});
						builder.setMessage("0123-45678901");
						builder.create().show();
						break;
					default:
						break;
					}
				}
			});
		} else {
			genderImage=(ImageView)findViewById(R.id.user_head);
			gotoButton = (Button) findViewById(R.id.goto_user_info);
			progressButton = (Button) findViewById(R.id.rank_progress_btn);
			nameText = (TextView) findViewById(R.id.user_nick_name);
			levelText = (TextView) findViewById(R.id.current_rank);
			vipText = (TextView) findViewById(R.id.VIP_rank);
			progressBar = (ProgressBar) findViewById(R.id.rank_progress);
			// The request result arrives later on the main thread, so userInfo runs only after
			// this method has bound every view.
			info();
			gotoButton.setOnClickListener(clickListener);
			progressButton.setOnClickListener(clickListener);
			loginList = (ListView) findViewById(R.id.more_list_login);
			loginList.setAdapter(moreAdapter);
			// Same positions as the logged-out list, except position 0, which opens MyOrder
			// instead of the login screen.
			loginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:
						openActivity(MyOrder.class);
						break;
					case 1:
						openActivity(AboutUs.class);
						break;
					case 2:
						openActivity(Opinion.class);
						break;
					case 3:
						AlertDialog.Builder builder=new AlertDialog.Builder(FindActivity.this);
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0123-45678901"));
                                startActivity(intent);
							}
						});
						builder.setMessage("0123-45678901");
						builder.create().show();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * A gender of "1" shows the boy image; any other value shows the girl image. Progress is
	 * currentPoint/needPoint×100, rounded by the "0" pattern: for 30 and 120, 0.25×100 = 25 gives
	 * "25" and progress 25. A needPoint of "0" formats as a non-number, so parseInt throws.
	 * getInfo's catch absorbs it, after the name, image and texts are already set.
	 */
	public void userInfo(){
		if(!name.equals("null")){
			nameText.setText(name);
		}else{
			nameText.setText("求个名字~");
		}
		if(gender.equals("1")){
			genderImage.setImageResource(R.drawable.boy);
		}else{
			genderImage.setImageResource(R.drawable.girl);
		}
		levelText.setText("LV."+level);
		vipText.setText(rank);
		DecimalFormat df=new DecimalFormat("0");
		progressBar.setProgress(Integer.parseInt(df.format(Double.parseDouble(currentPoint)/Double.parseDouble(needPoint)*100)));
	}

	public void checkLogin() {
		String idToken = preferences("kuai", "idToken");
		// Any non-empty token counts as logged in; the server only judges the token later, in
		// getInfo (code 2).
		if(idToken.length()!=0){
			loggedIn=true;
		}else{
			loggedIn=false;
		}
	}
	
	private void info() {
		connection = new Connection();
		// Without a network only a message is shown; nothing is retried until the next onStart.
		if (connection.isNetworkAvailable(this)) {
			getInfo();
		} else {
			DisPlay("网络加载失败");
		}
	}

	public void getInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String baseUrl = "http://api.shop.example/getmemberinfo?";

		RequestParams params = new RequestParams();
		params.put("idtoken", encode());

		client.get(baseUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					error = response.getString("error");
					code = response.getInt("code");
					// Codes other than 0 and 2 are ignored silently. A response without "error"
					// throws before code is read and ends in the catch.
					if (code == 0) {
						JSONObject data = response.getJSONObject("data");
						gender=data.getString("gender");
						name=data.getString("username");
						rank=data.getString("levelText");
						level=data.getString("level");
						needPoint=data.getString("money");
						currentPoint=data.getString("total_point");
                        /*
                         * 获取信息成功后更新用户信息
                         */
                        userInfo();
					}else if(code==2){
						DisPlay("您的账号在其他设备登录,请重新登陆");
						// Clearing "kuai" removes the idToken, so the next checkLogin also sees
						// the user as logged out. The layout is swapped here because onStart does
						// not run again while the activity stays visible.
						clear("kuai");
						loggedIn=false;
						setContentView(R.layout.main_more);
						findViewById();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				DisPlay("网络加载失败");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press sets isExit and shows a toast. A second press while isExit is still set
        // finishes and ends the process. The reset 2000 ms after the first press means presses
        // further apart just repeat the toast.
        if(keyCode==KeyEvent.KEYCODE_BACK) {                
            if(isExit==false) {                   
                isExit=true;  
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                // hasTask stops a second reset from being scheduled while one is still pending.
                if(!hasTask) {                         
                    hasTask=true;
                    // The shared task is wrapped in a new TimerTask each time, because a TimerTask
                    // can be scheduled only once; scheduling task itself twice would throw
                    // IllegalStateException.
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            task.run();
                        }
                    }, 2000);
                }
            } else {
                finish();
                System.exit(0);
            }
        }
        // Consuming every back key keeps default handling from closing the activity on the first
        // press; other keys go to the superclass.
        return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tExit.cancel();
        task.run();    // the cancelled reset: isExit and hasTask are static and would stay set
    }

    Timer tExit = new Timer();
    /**
     * Resets both static flags. The timer runs it 2000 ms after a first back press, and onDestroy
     * calls it directly.
     */
    TimerTask task = new TimerTask() {             
        @Override
        public void run() {                  
            isExit=false;
            hasTask=false;
        }
    };
}
