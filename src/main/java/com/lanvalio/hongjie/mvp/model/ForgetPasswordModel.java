/*
 * Runs the server steps of the forgot-password flow and reports every outcome to the presenter
 * given at construction. checkIsRegister asks the server whether the phone is registered and, only
 * when it is, chains straight into getCheckCode to request a code. checkCode later sends the phone
 * and the entered code for verification. Each callback treats code 200 as success and maps other
 * codes to onFailed with the server message or a fixed text. It turns a parse exception into the
 * data-analysis-failed string and a transport error into the server-failed string.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.CheckCodeBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.mvp.contract.ForgetPasswordContract;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

/**
 * @Description 忘记密码model
 */
public class ForgetPasswordModel implements ForgetPasswordContract.Model {

    private ForgetPasswordContract.Presenter mPresenter;

    public ForgetPasswordModel(ForgetPasswordContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void checkIsRegister(String phone) {
        MyHttp.getInstance().checkUserIsRegister(phone, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The data field is parsed as an Integer. The (int) cast unboxes it, so a null
                    // data value throws and the catch reports it as a parse failure. Only state 1
                    // continues; any other value, including 0, ends the flow with the
                    // not-registered message.
                    BaseModel model = Util.fromJsonObject(response, Integer.class);
                    int code = model.getCode();
                    if (code == 200) {
                        int state = (int) model.getData();
                        if (state == 1) {
                            // Requesting the code is chained here so a code is only sent to
                            // numbers the server reports as registered. Its result arrives through
                            // getCheckCode's own callback, not this one.
                            getCheckCode(phone);
                        } else {
                            mPresenter.onFailed("该账号未注册");
                        }
                    } else {
                        mPresenter.onFailed(model.getMessage());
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

    @Override
    public void getCheckCode(String phone) {
        MyHttp.getInstance().getPhoneCode(phone, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    BaseModel model = Util.fromJsonObject(response, Integer.class);
                    int code = model.getCode();
                    if (code == 200) {
                        mPresenter.getCheckCodeSuccess();
                    } else if (code == -1004) {
                        mPresenter.onFailed("一小时内获取验证码超过次数");
                    } else {
                        mPresenter.onFailed(model.getMessage());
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

    @Override
    public void checkCode(String phone, String code) {
        MyHttp.getInstance().checkCode(phone, code, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The reply is parsed against CheckCodeBean, but only the code decides the
                    // outcome: 200 reports success and anything else reports the server message.
                    BaseModel model = Util.fromJsonObject(response, CheckCodeBean.class);
                    int code = model.getCode();
                    if (code == 200) {
                        mPresenter.checkCodeStateSuccess();
                    } else {
                        mPresenter.onFailed(model.getMessage());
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
}
