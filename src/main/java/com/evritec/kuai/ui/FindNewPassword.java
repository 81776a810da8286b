/*
 * Last step of password recovery. It takes the phone passed by FindPassword and checks that the
 * two typed passwords are non-empty and match. After a network check, it sends the phone and new
 * password, and on code 0 calls ExitApplication's exit(). The progress dialog opened in netWork is
 * closed in the request's onFinish.
 */
package com.evritec.kuai.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evritec.kuai.R;
import com.evritec.kuai.application.ExitApplication;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.base.Connection;
import com.evritec.kuai.dialog.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindNewPassword extends BaseActivity {
    private EditText pwdText, againText;
    private Button backButton, sureButton;
    private String pwd, againPwd;
    /**
     * Null until netWork opens it, which is why onFinish checks before dismissing.
     */
    private CustomProgressDialog progressDialog = null;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_new_back:
                    finish();
                    break;
                case R.id.find_new_pwd:
                    pwd = pwdText.getText().toString();
                    againPwd = againText.getText().toString();
                    // Checks run in the order empty new, empty confirmation, mismatch, so only the
                    // first failing one is reported. Whitespace-only input counts as empty, and
                    // the match compares trimmed values, while pwd is sent as typed.
                    if (pwd.trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (againPwd.trim().equals("")) {
                        Toast.makeText(getApplicationContext(), "确认新密码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!pwd.trim().equals(againPwd.trim())) {
                        Toast.makeText(getApplicationContext(), "两次输入密码不相同", Toast.LENGTH_SHORT).show();
                    } else {
                        netWork();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private String phone;
    private String error;
    private int code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_new);
        // Requires a "phone" extra; started without extras, getExtras() returns null and this line
        // throws.
        phone=getIntent().getExtras().getString("phone");
        findViewById();
    }

    @Override
    protected void findViewById() {
        pwdText = (EditText) findViewById(R.id.input_new_pwd);
        againText = (EditText) findViewById(R.id.input_new_again);
        backButton = (Button) findViewById(R.id.find_new_back);
        sureButton = (Button) findViewById(R.id.find_new_pwd);
        backButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        // Registers with the same ExitApplication singleton whose exit() the success branch of
        // findPwd calls.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 判断网络
     */
    public void netWork() {
        Connection connection = new Connection();
        if (connection.isNetworkAvailable(this)) {
            // Shown only when the network check passes, so the dialog is always paired with a
            // request whose onFinish will close it.
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中");
            progressDialog.show();
            findPwd();
        } else {
            DisPlay("网络加载失败");
        }
    }

    /**
     * 修改密码
     */
    public void findPwd() {
        AsyncHttpClient client = new AsyncHttpClient();
        String baseUrl = "http://api.shop.example/api_checkcode?";
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("pwd",pwd);
        client.get(baseUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // error is read before code, so a response lacking "error" throws here and
                    // shows nothing. Any nonzero code shows the server's error text and leaves the
                    // user on this screen.
                    error = response.getString("error");
                    code = response.getInt("code");
                    if (code == 0) {
                        DisPlay("修改成功");
                        ExitApplication.getInstance().exit();
                    } else {
                        DisPlay(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                DisPlay("网络加载失败");
            }

            @Override
            public void onFinish() {
                // onFinish follows both onSuccess and onFailure, so the dialog closes however the
                // request ends.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }
}
