/*
 * Shows a login form and runs a two-request login through the register URI. A click with a
 * non-empty account and password posts them with the app id. loginHandler parses the reply as a
 * LoginMessage and shows its text; on status 1 it stores the credentials and logged-in flag, then
 * posts command 1003 for the user's profile. pcHandler parses that profile, saves the icon path
 * and user type, and sends broadcasts so other screens refresh. Both handlers use the same message
 * codes: start shows a progress dialog, finish dismisses it, failure shows a tip, and ok carries
 * the response text.
 */
package com.dorbedor.pancypsy.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyPanguDataUtil;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.util.AsyncGotUtil;
import com.gallafen.panzijia.util.Constants;
import com.gallafen.panzijia.util.CustomProgress;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.LoginMessage;
import com.gallafen.panzijia.view.PersonCenterDetail;

/**
 * 登录
 */
public class PsyLoginFragment extends Fragment implements View.OnClickListener{

    /**
     * Root view from onCreateView; initView looks every widget up in it, so it must be set first.
     */
    private View view;
    private EditText account_et;
    private EditText password_et;
    private Button login_bt;
    private Button register_bt;
    private Context context;

    /**
     * Values read at click time and kept so the login reply handler can store them with the
     * returned id.
     */
    private String account,password;

    /**
     * Receives the login request's start, finish, failure and result messages from AsyncGotUtil.
     */
    private Handler loginHandler ;
    /**
     * Returns a new fragment on each call; no instance is shared.
     */
    public static PsyLoginFragment getInstance(){
        return new PsyLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_psylogin,null);
        // The application context is kept so handler callbacks can show toasts, write preferences
        // and send broadcasts without going through the activity.
        context = getActivity().getApplicationContext();
        // Each time the form is built the user is marked logged out; only a status 1 login reply
        // sets the flag back to true.
        PsyToolUtil.setLoginStatu(context, false);
        initView();
        setListener();
        return view;
    }


    private void setListener() {
        login_bt.setOnClickListener(this);
        register_bt.setOnClickListener(this);
    }

    private void initView() {
        view.findViewById(R.id.titlebar).setBackgroundResource(R.color.psy_title_color);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        account_et = (EditText) view.findViewById(R.id.account_et);
        password_et = (EditText) view.findViewById(R.id.password_et);
        login_bt = (Button) view.findViewById(R.id.login_bt);
        register_bt = (Button) view.findViewById(R.id.register_bt);


        // A no-argument Handler binds to the creating thread's looper; initView runs from
        // onCreateView on the main thread, so these callbacks can touch the UI.
        loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constants.HANDRESUTL_FAILURE:
                        TipUtil.showTip(context, R.string.data_load_failed);
                        break;
                    case Constants.HANDRESUTL_OK:
                        // An empty response string is reported as a server error instead of being
                        // parsed.
                        if (ToolUtil.isEmpty(msg.obj.toString())) {
                            TipUtil.showTip(context, R.string.server_data_error);
                        } else {
                            LoginMessage message = new Gson().fromJson(msg.obj.toString(), LoginMessage.class);
                            // Gson returns null for an empty or JSON null body, which lands here.
                            if (message == null) {
                                TipUtil.showTip(context, R.string.data_load_error);
                            } else {
                                // Concatenating with "" turns a null message into the text "null"
                                // rather than throwing.
                                Toast toast = Toast.makeText(context, message.message+"", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                // Only status 1 counts as success; any other status leaves just
                                // the server's message on screen.
                                if (message.status == 1) {
                                    // Stores the account and password read in onClick with the id
                                    // from the reply; the profile request below reads this id
                                    // back, so this call must come first.
                                    PsyToolUtil.setLoginMessage(context, account, password, message.id, "");
                                    PsyToolUtil.setLoginStatu(context, true);
                                    /**  拿到用户资料  */
                                    RequestParams params = new RequestParams();
                                    params.put("id",PsyToolUtil.getLoginUserId(context));
                                    params.put("cmd", 1003);
                                    // Second request on the same URI; its reply goes to pcHandler,
                                    // not this handler.
                                    AsyncGotUtil.postAsyncStr(PsyToolUtil.getPsyRegisterUri(), params,pcHandler);
                                }
                            }
                        }
                        break;
                    case Constants.HANDRESUTL_START:
                        // A fragment that has left its activity shows no progress.
                        if (getActivity() != null) {
                            CustomProgress.show(getActivity(), "登录中...", false, null);
                        }
                        break;
                    case Constants.HANDRESUTL_FINISH:
                        CustomProgress.disDia();
                        break;
                }
            }
        };
    }

    /**
     * Shows the reply text after 500 ms, then after 1000 ms stores the credentials and, on status
     * 1, broadcasts login success; a null message gets an immediate error toast instead.
     */
    protected void showMessage(final LoginMessage loginMessage) {
        if(loginMessage==null){
            Toast.makeText(context, "登录信息获取出错，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(context, loginMessage.message + "", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }, 500);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                PsyToolUtil.setLoginMessage(context, account, password, loginMessage.id, "");
                if (loginMessage.status == 1) {
                    Intent intent = new Intent(PsyBrocastAction.ACTION_LOGINSUCCESS);
                    context.sendBroadcast(intent);
                }
            }
        }, 1000);
    }

    /**
     * Field initializer, so it exists before onCreateView; it handles the profile request started
     * after a successful login.
     */
    private Handler pcHandler = new Handler() {
        public void handleMessage(android.os.Message message) {
            switch (message.what) {
                case Constants.HANDRESUTL_FAILURE:
                    TipUtil.showTip(context, R.string.data_load_failed);
                    break;
                case Constants.HANDRESUTL_OK:
                    if (message == null || message.obj == null || message.obj.toString() == null) {
                        Toast.makeText(context, "没有用户信息", Toast.LENGTH_SHORT).show();
                    }else{
                        PersonCenterDetail pcDetail = new Gson().fromJson(message.obj.toString(), PersonCenterDetail.class);
                        // An empty body or a JSON null gives no profile.
                        if (pcDetail == null) {
                            Toast.makeText(context, "没有用户信息", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // commit writes synchronously, so the icon path is in preferences before
                        // the face-change broadcast goes out.
                        context.getSharedPreferences(PsyToolUtil.APPTAG +"login", Activity.MODE_PRIVATE).edit().putString("imgPath", pcDetail.icon).commit();
                        context.sendBroadcast(new Intent(PsyBrocastAction.ACTION_USER_FACE_CHANGE));
                        // The same JSON body is parsed a second time into PsyUserLoginView to read
                        // its type field.
                        PsyUserLoginView userLoginView = new Gson().fromJson(message.obj.toString(), PsyUserLoginView.class);
                        PsyToolUtil.setLoginType(context,userLoginView.type );
                        finishThisActivity();
                    }
                    break;
                case Constants.HANDRESUTL_START:
                    if (getActivity() != null) {
                        CustomProgress.show(getActivity(), "正在获取个人信息...", false, null);
                    }
                    break;
                case Constants.HANDRESUTL_FINISH:
                    CustomProgress.disDia();
                    break;
            }
        };
    };

    /**
     * Only broadcasts the person-center change; it ends no activity itself.
     */
    protected void finishThisActivity() {
        context.sendBroadcast(new Intent(PsyBrocastAction.ACTION_NEWPESONCENTER_CHANGE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_bt :
                account = account_et.getText().toString();
                password = password_et.getText().toString();

                // TextUtils.isEmpty rejects only null and empty strings, so an entry of spaces
                // still goes to the server.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请完成信息输入", Toast.LENGTH_SHORT).show();
                } else {
                    String toUri = PsyToolUtil.getPsyRegisterUri();
                    RequestParams params = new RequestParams();
                    params.put("user_name", account);
                    params.put("password", password);
                    // The registration screen sends the same app id.
                    params.put("app_id", PsyPanguDataUtil.getInstance().getAppId());
                    LogSer.e(account);
                    // Progress and the reply arrive in loginHandler.
                    AsyncGotUtil.postAsyncStr(toUri, params, loginHandler);
                }
                break ;
            case R.id.register_bt :
                // Registration opens as its own activity; this fragment stays where it is.
                Intent intent = new Intent(context , PsyRegisterActivity.class) ;
                startActivity(intent);
                break ;
        }
    }
}
