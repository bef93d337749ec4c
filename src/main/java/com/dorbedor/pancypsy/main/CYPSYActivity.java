/*
 * Serves as the home screen: a sliding left menu with four entries and six image tiles on the main
 * content, each opening a section screen. onCreate configures the menu, wires the menu list and
 * tiles, and starts two background services. It also registers a receiver for login-related
 * broadcasts and draws the login header, which the receiver redraws on each of those broadcasts.
 * onDestroy stops the image cache service and unregisters the receiver. Back closes an open menu
 * first; otherwise a second press within two seconds exits the process.
 */
package com.dorbedor.pancypsy.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;
import com.dorbedor.pancypsy.enterprise.PsyConsultantSortActivity;
import com.dorbedor.pancypsy.enterprise.PsyEnterpriseSortActivity;
import com.dorbedor.pancypsy.enterprise_tech.PsyEnterpriseTechActivity;
import com.dorbedor.pancypsy.news.PsyNews3Activity;
import com.dorbedor.pancypsy.psypersoncenter.PsyPersonCenterActivity;
import com.dorbedor.pancypsy.q_and_a.PsyQuestionAndAnswerActivity;
import com.dorbedor.pancypsy.register.PsyLoginActivity;
import com.dorbedor.pancypsy.util.PsyBrocastAction;
import com.dorbedor.pancypsy.util.PsyToolUtil;
import com.gallafen.panzijia.R;
import com.gallafen.panzijia.adapter.CommonAdapter;
import com.gallafen.panzijia.util.LogSer;
import com.gallafen.panzijia.util.TipUtil;
import com.gallafen.panzijia.util.ToolUtil;
import com.gallafen.panzijia.view.CommonViewHolder;
import com.gallafen.panzijia.view.UserLoginView;
import com.gallafen.service.ImgCacheDownService;
import com.gallafen.service.ReleaseImgUploadService;

import java.util.ArrayList;
import java.util.List;

public class CYPSYActivity extends SlidingActivity {
    private SlidingMenu menu;
    ImageView menu_iv;
    ListView leftMenu_lv;

    /**
     * icons, menuTexts and menuUriPort are parallel arrays indexed by menu position; setListener
     * walks menuTexts.length entries, so the other two must be at least that long, and the click
     * handler maps a label back to its index in menuTexts.
     */
    static int[] icons = {R.drawable.location03, R.drawable.location01, R.drawable.location02, R.drawable.location04};
    static String[] menuTexts = new String[]{"心理知识", "咨询师", "心理问答", "咨询机构"};
    static String[] menuUriPort = new String[4];

    /**
     * firstTime is the time of the last back press that showed the exit tip; it starts at 0, so
     * the first press is always more than 2000 ms later and only shows the tip.
     */
    long firstTime;
    long secondTime;

    /**
     * The intents are kept so onDestroy can stop a service with the same intent that started it.
     */
    private Intent imgCacheDownService;
    private Intent releaseImgUploadService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main layout must be set before initView, initLoginView and setMainBgListener look up
        // its views.
        setContentView(R.layout.cypsy_slide_activity_main);

        // The left menu layout is shown behind the content; the menu slides in from the left, can
        // be dragged from anywhere on the content, and leaves an offset strip of content visible
        // when open.
        setBehindContentView(R.layout.cypsy_leftmenu);
        menu = getSlidingMenu();
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.cysp_shadow_width);
        menu.setShadowDrawable(R.drawable.cysp_shadow);
        menu.setBehindOffsetRes(R.dimen.cysp_slidingmenu_offset);
        menu.setFadeDegree(0.35f);

        // initView must run before setListener, which sets the adapter on the leftMenu_lv that
        // initView looks up.
        initView();
        setListener();
        startTwoService();

        registerLoginBrocast();
        initLoginView();
        setMainBgListener();

    }

    /**
     * Each of the six tiles opens one section; the enterprise tech and information tiles have no
     * matching menu entry.
     */
    private void setMainBgListener() {
        findViewById(R.id.psy_QandA_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startQuestionAndAnswer();
            }
        });
        findViewById(R.id.psy_enterprise_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startEnterpriseSort();
            }
        });

        findViewById(R.id.consulter_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startConsultantSort();
            }
        });
        findViewById(R.id.konwloage_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startNews3();
            }
        });
        findViewById(R.id.enterprise_tech_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startEnterpriseTech();
            }
        });
        findViewById(R.id.information_dymac_iv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startInformationDymac();
            }
        });

    }

    private void startTwoService() {
        imgCacheDownService = new Intent(this, ImgCacheDownService.class);
        startService(imgCacheDownService);

        releaseImgUploadService = new Intent(this, ReleaseImgUploadService.class);
        startService(releaseImgUploadService);
    }

    /**
     * All four actions lead to the same header refresh; the registration is undone in onDestroy.
     */
    private void registerLoginBrocast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PsyBrocastAction.ACTION_LOGINSUCCESS);
        filter.addAction(PsyBrocastAction.ACTION_CANCEL_LOGIN);
        filter.addAction(PsyBrocastAction.ACTION_NICKNAME_CHANGE);
        filter.addAction(PsyBrocastAction.ACTION_USER_FACE_CHANGE);
        registerReceiver(loginReceiver, filter);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData(intent);
        }

        // The intent's content is ignored; the header is rebuilt from the stored login state.
        private void updateData(Intent intent) {
            initLoginView();
        }

    };

    /**
     * Logged in with a stored user: greeting, account name on a transparent button, and the head
     * image when a path exists. Logged in but no stored user: the header is left as it was. Logged
     * out: guest greeting, login prompt button and the default head image.
     */
    private void initLoginView() {
        TextView account_tv = (TextView) findViewById(R.id.textView1_tv);
        Button login_button = (Button) findViewById(R.id.login_bt);
        boolean loginState = PsyToolUtil.getLoginStatu(getApplicationContext());
        if (loginState) {
            UserLoginView userLoginView = PsyToolUtil.getUserLoginView(getApplicationContext());
            if (userLoginView != null) {
                String account = userLoginView.getAccount();
                account_tv.setText("你好");
                login_button.setText(account);
                login_button.setBackgroundColor(Color.TRANSPARENT);
                ImageView imageView = (ImageView) findViewById(R.id.t_user_head_img);
                // Any exception from loading the head image is printed and the header text set
                // above is kept; appending an empty string turns the path into a String.
                try {
                    if (userLoginView.getImgPath() != null) {
                        ToolUtil.displayImgWithMyloginOption(userLoginView.getImgPath() + "", imageView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            account_tv.setText("游客，你好");
            login_button.setText("立即登录");
            login_button.setBackgroundResource(R.drawable.nowlogin);
            ((ImageView) findViewById(R.id.t_user_head_img)).setImageResource(R.drawable.icon_default_img);
        }
    }

    private void initView() {
        menu_iv = (ImageView) findViewById(R.id.menu_iv);
        menu_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                menu.showMenu();
            }
        });
        leftMenu_lv = (ListView) findViewById(R.id.leftMenu_lv);
        // The head image and login button are wired here, before setListener and initLoginView
        // run.
        setLoginLayoutListener();
    }

    private void setListener() {

        // Entries are built in menu order, so index i ties icon, label and port together.
        List<PsyLeftMenuView> plvs = new ArrayList<PsyLeftMenuView>();
        for (int i = 0; i < menuTexts.length; i++) {
            PsyLeftMenuView plv = new PsyLeftMenuView(icons[i], menuTexts[i], menuUriPort[i]);
            plvs.add(plv);
        }
        final LeftMenuAdapter adapter = new LeftMenuAdapter(this, plvs);
        leftMenu_lv.setAdapter(adapter);
        leftMenu_lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed before a screen is started, so returning shows the main
                // content.
                getSlidingMenu().showContent();

                // The entry is fetched by the row id and its label matched back to an index in
                // menuTexts; a label matching none keeps selectId 0 and opens the knowledge
                // screen.
                PsyLeftMenuView psyLeftMenuView = (PsyLeftMenuView) adapter.getItem((int) id);
                Intent intent = new Intent();
                intent.putExtra("uriPort", psyLeftMenuView.menuUriPort);
                String mt = psyLeftMenuView.menuText;
                int selectId = 0;
                for (int i = 0; i < menuTexts.length; i++) {
                    if (mt.equals(menuTexts[i])) {
                        selectId = i;
                        break;
                    }
                }

                // Indexes follow menuTexts order: 0 knowledge, 1 counsellors, 2 questions and
                // answers, 3 institutions.
                switch (selectId) {
                    case 0:
                        startNews3();
                        break;
                    case 1:
                        startConsultantSort();
                        break;
                    case 2:
                        startQuestionAndAnswer();
                        break;
                    case 3:
                        startEnterpriseSort();
                        break;
                    case 6:
                        if (PsyToolUtil.getLoginStatu(getApplicationContext())) {
                            intent = new Intent(getApplicationContext(), PsyPersonCenterActivity.class);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getApplicationContext(), PsyLoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * PsyNews3Activity is also opened by startInformationDymac; the IS_NEWS flag, true here and
     * false there, is the only difference between the two launches.
     */
    protected void startNews3() {
        Intent psy_knowledge_intnet = new Intent(getApplicationContext(), PsyNews3Activity.class);
        psy_knowledge_intnet.putExtra("IS_NEWS", true);
        startActivity(psy_knowledge_intnet);
    }

    /**
     * The uriPort extra is read from PsyToolUtil at each launch rather than from menuUriPort.
     */
    protected void startConsultantSort() {
        Intent psy_doctor_intnet = new Intent(getApplicationContext(), PsyConsultantSortActivity.class);
        psy_doctor_intnet.putExtra("uriPort", PsyToolUtil.getZixunPerson());
        startActivity(psy_doctor_intnet);
    }

    protected void startEnterpriseSort() {
        Intent psy_consultation_intnet = new Intent(getApplicationContext(), PsyEnterpriseSortActivity.class);
        psy_consultation_intnet.putExtra("uriPort", PsyToolUtil.getEnterPriseUrlPort());
        startActivity(psy_consultation_intnet);
    }

    protected void startQuestionAndAnswer() {
        Intent psy_question_intnet = new Intent(getApplicationContext(), PsyQuestionAndAnswerActivity.class);
        startActivity(psy_question_intnet);
    }

    protected void startEnterpriseTech() {
        Intent enterprise_tech_intent = new Intent(getApplicationContext(), PsyEnterpriseTechActivity.class);
        startActivity(enterprise_tech_intent);
    }

    protected void startInformationDymac() {
        Intent information_dymac_intnet = new Intent(getApplicationContext(), PsyNews3Activity.class);
        information_dymac_intnet.putExtra("IS_NEWS", false);
        startActivity(information_dymac_intnet);

    }

    /**
     * One listener serves both the head image and the login button; login state is read at click
     * time, so a header drawn before a login change still routes to the right screen.
     */
    private void setLoginLayoutListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean loginState = PsyToolUtil.getLoginStatu(getApplicationContext());
                LogSer.e("loginState = " + loginState);
                if (loginState) {
                    Intent perIntent = new Intent(getApplicationContext(),
                            PsyPersonCenterActivity.class);
                    startActivity(perIntent);
                } else {
                    Intent lrIntent = new Intent(getApplicationContext(),
                            PsyLoginActivity.class);
                    startActivity(lrIntent);
                }
            }
        };
        findViewById(R.id.t_user_head_img).setOnClickListener(listener);
        findViewById(R.id.login_bt).setOnClickListener(listener);
    }

    /**
     * Unregistering matches registerLoginBrocast in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imgCacheDownService != null) {
            stopService(imgCacheDownService);
        }
        unregisterReceiver(loginReceiver);
    }

    /**
     * Back with the menu open only closes it. Otherwise presses are timed: with firstTime 10000, a
     * press at 11500 gives 1500, which is at most 2000, so the activity finishes and
     * System.exit(0) ends the process. A press at 13000 gives 3000, shows the tip and makes 13000
     * the new firstTime. Other keys return false so default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getSlidingMenu().isMenuShowing()) {
                    getSlidingMenu().showContent();
                    result = true;
                } else {
                    secondTime = System.currentTimeMillis();
                    LogSer.e(secondTime + "," + firstTime);
                    if (secondTime - firstTime <= 2000) {
                        finish();
                        System.exit(0);
                    } else {
                        TipUtil.showTip(getApplicationContext(),
                                "请再按一次退出");
                        firstTime = secondTime;
                    }
                    result = true;
                }
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * Binds each entry's icon and label to a row; the port is not shown.
     */
    class LeftMenuAdapter extends CommonAdapter<PsyLeftMenuView> {

        private Context context;

        public LeftMenuAdapter(Context context, List<PsyLeftMenuView> mDatas) {
            super(context, mDatas);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder commonViewHolder = CommonViewHolder.get(context, convertView, parent, R.layout.psy_item_leftmenu, position);
            ImageView icon_image = commonViewHolder.getView(R.id.icon_image);
            icon_image.setImageResource(mDatas.get(position).iconId);
            TextView menuStr_tv = commonViewHolder.getView(R.id.menuStr_tv);
            menuStr_tv.setText(mDatas.get(position).menuText);
            return commonViewHolder.getConvertView();
        }
    }
}
