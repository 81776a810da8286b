/*
 * Account menu: it shows the nickname passed in as the "name" extra and the bound phone stored in
 * the "kuai" preferences. It opens the nickname screen for a result, the password screen, and the
 * phone screen with the displayed number. Logout goes through a bottom popup whose confirm button
 * clears the stored preferences and closes the menu.
 */
package com.evritec.kuai.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evritec.kuai.R;
import com.evritec.kuai.base.BaseActivity;
import com.evritec.kuai.view.MyAccountPop;

/**
 * 我的账户
 * @ClassName: MyAccount 
 * @Description: 账号相关操作
 */
public class MyAccount extends BaseActivity {

	private Button nameButton,passwordButton,phoneButton,backButton,exitButton;
	private Intent intent;
	private String name,phone;
	private TextView nickText,boundText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		findViewById();
	}

	@Override
	protected void findViewById() {
		nameButton = (Button) findViewById(R.id.my_account1);
		passwordButton = (Button) findViewById(R.id.my_account2);
		phoneButton = (Button) findViewById(R.id.my_account3);
		backButton = (Button) findViewById(R.id.my_account_back);
		exitButton = (Button) findViewById(R.id.exit_login);
		nickText = (TextView) findViewById(R.id.nick_name_text);
		boundText = (TextView) findViewById(R.id.bound_phone);
		
		nameButton.setOnClickListener(new MyAccountClick());
		passwordButton.setOnClickListener(new MyAccountClick());
		phoneButton.setOnClickListener(new MyAccountClick());
		backButton.setOnClickListener(new MyAccountClick());
		exitButton.setOnClickListener(new MyAccountClick());
		// Requires a "name" extra; the phone is read from the same "kuai"/"phone" entry that
		// ModifyNewPhone writes. The phone text is set only here, so it is not refreshed while
		// this screen stays open.
		name = getIntent().getExtras().getString("name");
		phone = preferences("kuai", "phone");
		nickText.setHint(name);
		boundText.setText(phone);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 updates the nickname hint, taking the new name from the "name" extra;
		// requestCode is not checked, since ModifyName is the only screen started for a result
		// here.
		if (resultCode == 0) {
			name = data.getStringExtra("name");
			nickText.setHint(name);
		}
	}
	private class MyAccountClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_account1:// 修改昵称
				intent = new Intent();
				intent.setClass(MyAccount.this, ModifyName.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.my_account2:// 修改密码
				openActivity(ModifyPWD.class);
				break;
			case R.id.my_account3:// 修改绑定手机
				Intent intent = new Intent();
				intent.setClass(MyAccount.this, ModifyPhone.class);
				// Passes the displayed number, which is the stored one, and ModifyPhone sends its
				// SMS code to it.
				intent.putExtra("phone", boundText.getText().toString());
				startActivity(intent);
				break;
			case R.id.my_account_back:// 返回上级界面
				finish();
				break;
			case R.id.exit_login:// 退出登录
				// A new popup is built on each click and kept in accountPop so that itemsOnClick
				// can dismiss it.
				accountPop = new MyAccountPop(MyAccount.this, itemsOnClick);
				accountPop.showAtLocation(MyAccount.this.findViewById(R.id.myaccount),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			}
		}
	}

	private MyAccountPop accountPop;
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup closes whichever of its buttons is pressed; only the confirm button clears
			// the "kuai" preferences and leaves this screen.
			accountPop.dismiss();
			switch (v.getId()) {
			case R.id.sure_button:
				clear("kuai");
				finish();
				break;
			}
		}
	}; 

}
