package com.evtelin.mantra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evtelin.mantra.model.ServiceResponse;
import com.evtelin.mantra.task.RegisterTask;
import com.evtelin.mantra.utills.Constants;
import com.evtelin.mantra.utills.OnTaskFinishListener;
import com.evtelin.mantra.utills.VTSUtills;
import com.evtelin.mantra.utills.Validation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form: checks its fields with Validation, sends them as the REGISTER argument and, once
 * the account is made, goes back to MainActivity so it can log in.
 */
public class RegisterMe extends Activity implements View.OnClickListener,
		OnTaskFinishListener {
	EditText memberId, userName, passWord, email, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_me);
		memberId = (EditText) findViewById(R.id.reg_memberid);
		userName = (EditText) findViewById(R.id.reg_username);
		passWord = (EditText) findViewById(R.id.reg_password);
		email = (EditText) findViewById(R.id.reg_email);
		mobile = (EditText) findViewById(R.id.reg_mobile);
		Button submit = (Button) findViewById(R.id.reg_submit);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String m_memberId = memberId.getText().toString().trim();
		String m_userName = userName.getText().toString().trim();
		String m_password = passWord.getText().toString();
		String m_email = email.getText().toString().trim();
		String m_mobile = mobile.getText().toString().trim();

		// The first field that fails its check gets the error and the focus.
		if (!Validation.validateMemberId(m_memberId)) {
			showError(memberId, "Enter your member ID");
		} else if (!Validation.minimumlength(m_userName)) {
			showError(userName, "User name needs at least five characters");
		} else if (!Validation.validatePassword(m_password)) {
			showError(passWord, "Enter a password");
		} else if (!Validation.isValidEmail(m_email)) {
			showError(email, "Enter a valid email address");
		} else if (!Validation.CONTACT_NUMBER(m_mobile)) {
			showError(mobile, "Enter a valid mobile number");
		} else {
			try {
				JSONObject payload = new JSONObject();
				payload.put("MemberID", m_memberId);
				payload.put("UserName", m_userName);
				payload.put("Password", m_password);
				payload.put("EmailID", m_email);
				payload.put("MobileNumber", m_mobile);
				new RegisterTask(this).execute(payload.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showError(EditText field, String message) {
		field.setError(message);
		field.requestFocus();
	}

	/**
	 * RegisterTask has already shown "Success" or the server's reason as a toast; a failure is
	 * also put in an alert, and a success returns to the login page.
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		if (serviceResponse.isHavingException()) {
			VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
			return;
		}
		try {
			JSONObject json = new JSONObject(serviceResponse.getResponseMessage());
			JSONObject status = new JSONObject(json.getString("ResultStatus"));
			if (status.getInt("StatusCode") == Constants.SERVER_SUCCESS_CODE) {
				onBackPressed();
			} else {
				VTSUtills.openAlert(this, status.getString("StatusMessage") + " : "
						+ json.optString("Result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			VTSUtills.openAlert(this, getString(R.string.error_parsing_response));
		}
	}

	/** MainActivity finished itself when it opened this form, so going back reopens it. */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
