/*
 * Drives phone-number registration against the server and reports every outcome to the presenter
 * held in mPresenter. checkIsRegister is the entry point: when the server says the account is
 * free, it calls getCheckCode itself, so the SMS code is only requested for unregistered numbers.
 * register then submits the username, password and the code the user typed. Each request goes
 * through the MyHttp singleton, and each callback parses the JSON into a BaseModel and treats code
 * 200 as success. Other codes, parse exceptions and transport errors go to mPresenter.onFailed
 * with a message.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.RegisterBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.mvp.contract.RegisterContract;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class RegisterModel implements RegisterContract.Model {
    /**
     * Receives every result; it is set once in the constructor and then used from all three
     * network callbacks.
     */
    private RegisterContract.Presenter mPresenter;

    public RegisterModel(RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 调用getCheckCode方法之前进行查询检测要注册的用户是否存在
     * @param username
     */
    @Override
    public void checkIsRegister(final String username) {
        // The username doubles as the phone number: on a free account it is passed unchanged to
        // getCheckCode.
        MyHttp.getInstance().checkUserIsRegister(username, new MyHttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    // Any exception here, including unboxing a null data value in the cast below,
                    // is caught and reported with the data_analysis_failed text.
                    BaseModel baseModel = Util.fromJsonObject(resultJson, Integer.class);
                    if (baseModel.getCode() == 200) {
                        int isRegister = (int) baseModel.getData();
                        // Only the value 1 counts as registered; any other number, e.g. 0, goes on
                        // to request the verification code.
                        if (isRegister == 1) {
                            //该用户已注册
                            mPresenter.onFailed("该账号已注册");
                        } else {
                            //该用户未注册
                            getCheckCode(username);
                        }
                    } else {
                        //请求失败
                        mPresenter.onFailed(baseModel.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPresenter.onFailed(Util.getText(R.string.data_analysis_failed));
                }
            }

            @Override
            public void onError(String error) {
                mPresenter.onFailed(Util.getText(R.string.server_failed));
            }
        });
    }

    /**
     * 获取验证码的接口
     *
     * @param phone
     */
    @Override
    public void getCheckCode(String phone) {
        MyHttp.getInstance().getPhoneCode(phone, new MyHttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    // Only the code field is read afterwards; the Integer type only guides parsing
                    // of the data part.
                    BaseModel baseModel = Util.fromJsonObject(resultJson, Integer.class);
                    int result = baseModel.getCode();
                    // 200 reports the send to the presenter, and -1004 gets a fixed hourly-limit
                    // message instead of the server's text. Any other code passes the server's own
                    // message through.
                    if (result == 200) {
                        //验证码已发送至手机，请查收
                        mPresenter.getCheckCodeSuccess();
                    } else if (result == -1004) {
                        //您一小时内获取验证码超过次数，请稍候再试
                        mPresenter.onFailed("一小时内获取验证码超过次数");
                    } else {
                        mPresenter.onFailed(baseModel.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPresenter.onFailed(Util.getText(R.string.data_analysis_failed));
                }
            }

            @Override
            public void onError(String error) {
                mPresenter.onFailed(Util.getText(R.string.server_failed));
            }
        });
    }

    /**
     * 获取验证码成功，验证码正确，注册成功
     *
     * @param username
     * @param password
     * @param validateCode
     */
    @Override
    public void register(String username, String password, String validateCode) {
        // Capacity 16 holds the six entries without a resize: with the default load factor of 0.75
        // the threshold is 12.
        Map<String, String> params = new HashMap<>(16);
        params.put("username", username);
        params.put("password", password);
        params.put("validateCode", validateCode);
        // The three fixed entries are sent unchanged on every registration; from_regsiter always
        // carries the string "1".
        params.put("zone", "sz");
        params.put("code", "china");
        params.put("from_regsiter", String.valueOf(1));
        MyHttp.getInstance().registerUser(params, new MyHttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    // Data is parsed as RegisterBean so that a 200 response can hand the typed
                    // bean straight to registerSuccess.
                    BaseModel baseModel = Util.fromJsonObject(resultJson, RegisterBean.class);
                    int result = baseModel.getCode();
                    // -1001 gets a fixed wrong-code message, 200 delivers the bean, and any other
                    // code shows the server's message.
                    switch (result) {
                        case -1001:
                            //验证码错误
                            mPresenter.onFailed("验证码错误");
                            break;
                        case 200:
                            //注册成功
                            mPresenter.registerSuccess((RegisterBean) baseModel.getData());
                            break;
                        default:
                            mPresenter.onFailed(baseModel.getMessage());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPresenter.onFailed(Util.getText(R.string.data_analysis_failed));
                }
            }

            @Override
            public void onError(String error) {
                // Transport failures use the same server_failed text as the other two requests in
                // this class.
                mPresenter.onFailed(Util.getText(R.string.server_failed));
            }
        });
    }
}
