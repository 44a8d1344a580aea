/*
 * Lets the user change their account password. The button handler checks that the original, new
 * and confirmation fields are non-empty, in that order, and that the new and confirmation values
 * match. ModifyPwd then sends SHA hex digests of the original and new passwords to the updateKey
 * method of LoginService through DataLoader. The response's code field decides whether the screen
 * closes or stays open with an error toast.
 */
package com.obmevo.palmhealth.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obmevo.framework.util.SHACipher;
import com.obmevo.palmhealth.R;
import com.obmevo.palmhealth.util.DataLoader;
import com.wn.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingModifyPwdFragment extends BaseFragment {

    private EditText mOriginalPwd, mNewPwd, mConfirmPwd;
    private Button mModifyPwd;

    @Override
    protected int getLayout() {
        return R.layout.mine_settings_modify_pwd;
    }

    @Override
    protected void initView(View v) {
        mOriginalPwd = (EditText) v.findViewById(R.id.original_pwd);
        mNewPwd = (EditText) v.findViewById(R.id.new_pwd);
        mConfirmPwd = (EditText) v.findViewById(R.id.confirm_pwd);
        mModifyPwd = (Button) v.findViewById(R.id.modify_pwd);

        mModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String originalpwd = mOriginalPwd.getText().toString();
                String newpwd = mNewPwd.getText().toString();
                String confirmpwd = mConfirmPwd.getText().toString();

                // Each empty field gets its own toast, and the checks stop at the first failure;
                // the original password is not checked here, only sent to the server as a digest.
                if ((originalpwd != null) && (!"".equals(originalpwd))) {
                    if ((newpwd != null) && (!"".equals(newpwd))) {
                        if ((confirmpwd != null) && (!"".equals(confirmpwd))) {
                            // On a mismatch both new-password fields are cleared, while the
                            // original password stays filled in.
                            if (!newpwd.equals(confirmpwd)) {
                                Toast.makeText(getActivity(),"两次输入密码不同，请重新输入",Toast.LENGTH_LONG).show();
                                mNewPwd.setText("");
                                mConfirmPwd.setText("");
                            } else {
                                ModifyPwd(originalpwd,newpwd);
                            }
                        } else {
                            Toast.makeText(getActivity(),"确认密码不能为空，请重新输入",Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(),"密码不能为空，请重新输入",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(),"请输入原始密码",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void ModifyPwd(String originalpwd, String newpwd) {
        Map<String, Object> params = new HashMap<>();

        // Both passwords pass through SHACipher.encryptToHexString and are sent under the keys
        // oldpassword and password.
        params.put("oldpassword", SHACipher.encryptToHexString(originalpwd));
        params.put("password", SHACipher.encryptToHexString(newpwd));
        new DataLoader(this)
                .setService("LoginService")
                .setMethod("updateKey")
                .setParams(params)
                .setMessage()
                .setOnSuccessListener(new DataLoader.OnSuccessListener() {
                    @Override
                    public void onSuccess(DataLoader dataLoader, String result) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            // Any code other than "0", including a missing code that optString
                            // turns into an empty string, shows the server message and keeps the
                            // screen open.
                            if (!"0".equals(code)) {
                                showToast("密码修改失败:" + jsonObject.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged; execution then reaches
                            // finish, so the screen closes just as it does for code "0".
                            e.printStackTrace();
                        }
                        getActivity().finish();
                    }
                })
                .setOnFailure(new DataLoader.onFailureListener() {
                    @Override
                    public void onFailure(DataLoader dataLoader, HttpException e, String errorMessage) {
                        // A request failure shows a generic toast and leaves the entered values in
                        // place for another try.
                        Toast.makeText(getActivity(),"密码修改失败.",Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .load();
    }
}
