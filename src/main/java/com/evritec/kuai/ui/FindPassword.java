/*
 * First step of password recovery: two buttons share one phone field. find_code validates the
 * phone and, after a network check, asks the server to send an SMS code. verify validates phone
 * and code, asks the server to check them, and on code 0 opens FindNewPassword with the phone as
 * the "phone" extra. Each request opens a CustomProgressDialog in the click handler and closes it
 * in its onFinish. Responses carry an "error" text and a numeric "code": 0 means success, and any
 * other code shows the error text.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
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

public class FindPassword extends BaseActivity {

    /**
     * error and code are overwritten by each response. phone is re-read from the field on every
     * click, so verify uses whatever number is there at that moment.
     */
    private String error, phone, testCode;
    private EditText phoneText, codeText;
    private Button backButton, codeButton, verifyButton;
    private int code;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new Connection is made on every click; only its isNetworkAvailable check is used.
            connection = new Connection();
            switch (v.getId()) {
                case R.id.find_pwd_back:
                    finish();
                    break;
                case R.id.find_code:
                    phone = phoneText.getText().toString();
                    // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                    if (phone.trim().equals("")) {
                        Toast.makeText(FindPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (connection.isNetworkAvailable(FindPassword.this)) {
                            // Stored in the field so the asynchronous onFinish of findCode can
                            // dismiss it.
                            progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
                            progressDialog.setMessage("正在加载中");
                            progressDialog.show();
                            findCode();
                        } else {
                            DisPlay("网络加载失败");
                        }
                    }
                    break;
                case R.id.verify:
                    phone = phoneText.getText().toString();
                    testCode = codeText.getText().toString();
                    // The phone is checked before the code, so with both fields empty only the
                    // phone message appears.
                    if (phone.trim().equals("")) {
                        Toast.makeText(FindPassword.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (testCode.trim().equals("")) {
                        Toast.makeText(FindPassword.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (connection.isNetworkAvailable(FindPassword.this)) {
                            progressDialog = CustomProgressDialog.createDialog(FindPassword.this);
                            progressDialog.setMessage("正在加载中");
                            progressDialog.show();
                            checkCode();
                        } else {
                            DisPlay("网络加载失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private CustomProgressDialog progressDialog = null;
    private Connection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        findViewById();
    }

    @Override
    protected void findViewById() {
        backButton = (Button) findViewById(R.id.find_pwd_back);
        codeButton = (Button) findViewById(R.id.find_code);
        verifyButton = (Button) findViewById(R.id.verify);
        phoneText = (EditText) findViewById(R.id.input_find_phone);
        codeText = (EditText) findViewById(R.id.input_find_code);
        backButton.setOnClickListener(clickListener);
        codeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        // Registers with the ExitApplication singleton that FindNewPassword calls exit() on after
        // a successful change.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 发送验证码
     */
    public void findCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        String baseUrl = "http://api.shop.example/sendsms?";
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        // checkCode sends this same codetype value alongside the typed code.
        params.put("codetype","102");
        client.get(baseUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // A response lacking "error" throws here before code is read, so no message
                    // appears; the dialog still closes in onFinish.
                    error = response.getString("error");
                    code = response.getInt("code");
                    if (code == 0) {
                        DisPlay("验证码发送成功,请注意查收");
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
                // Runs after success or failure, and dismisses whichever dialog the field holds at
                // that moment.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }

    /**
     * 验证码检验
     */
    public void checkCode() {
        AsyncHttpClient client = new AsyncHttpClient();
        String baseUrl = "http://api.shop.example/api_checkcode?";
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("codetype","102");
        // Sent as typed; the emptiness check in the click handler used the trimmed form.
        params.put("code", testCode);
        client.get(baseUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    error = response.getString("error");
                    code = response.getInt("code");
                    // This activity is not finished, so it stays under FindNewPassword and that
                    // screen's back button returns here.
                    if (code == 0) {
                        Intent intent = new Intent();
                        intent.setClass(FindPassword.this, FindNewPassword.class);
                        intent.putExtra("phone", phone);
                        FindPassword.this.startActivity(intent);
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
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                super.onFinish();
            }
        });
    }

}
