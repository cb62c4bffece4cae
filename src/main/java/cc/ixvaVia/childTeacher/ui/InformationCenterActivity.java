/*
 * Hosts a four-tab information screen in which a bottom radio group chooses which fragment fills
 * the news_center_content container, under a title bar with a back button and a right-hand button.
 * initView finds the views, shows the first tab through onCheckedChanged, and then loads the tab
 * icons. setListener wires the radio group and both title buttons to this activity.
 * onCheckedChanged stores the shown tab in currentPage. onClick reads currentPage to choose which
 * editor activity the right button opens, and onActivityResult uses that launch's request code to
 * refresh the fragment held in the matching field.
 */
package cc.ixvaVia.childTeacher.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.util.DemiTools;
import cc.ixvaVia.childTeacher.util.LogUtils;

/**
 * Receives tab changes as the RadioGroup listener; onClick overrides the BaseActivity handler and
 * gets the title bar clicks registered in setListener.
 */
public class InformationCenterActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private TextView title;
    private Button rightButton;
    private RadioButton homeRadio, newsRadio, notifyRadio, eventRadio;
    /**
     * index of the page currently shown, -1 before the first selection
     **/
    private int currentPage = -1;

    /**
     * Each fragment field holds the instance created the last time its tab was opened; it is
     * assigned only in onCheckedChanged, so null means that tab has not been opened yet.
     */
    private FirstPageFragment homeFragment;
    private ClassNotifyFragment classNotifyFragment;
    private EventFragment eventFragment;
    private NewsFragment newsFragment;

    /**
     * Selected and default icon for each tab, loaded once in initView; onCheckedChanged swaps them
     * so only the chosen tab shows its selected icon.
     */
    Drawable homeSelected;
    Drawable homeDefault;
    Drawable newsSelected;
    Drawable newsDefault;
    Drawable notifySelected;
    Drawable notifyDefault;
    Drawable eventSelected;
    Drawable eventDefault;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_information_center);

        title = (TextView) findViewById(R.id.view_title_bar_title_textview);
        rightButton = (Button) findViewById(R.id.view_title_bar_right_button);

        homeRadio = (RadioButton) findViewById(R.id.activity_information_center_menus_1_radiobutton);
        newsRadio = (RadioButton) findViewById(R.id.activity_information_center_menus_2_radiobutton);
        notifyRadio = (RadioButton) findViewById(R.id.activity_information_center_menus_3_radiobutton);
        eventRadio = (RadioButton) findViewById(R.id.activity_information_center_menus_4_radiobutton);

        // The button is made visible here, but the first-tab call below hides it again and
        // replaces this title with the first tab's title.
        rightButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.notify));
        // The group argument is never read, so null is passed to select the first tab by hand;
        // because currentPage is still -1, this commits a FirstPageFragment. The icon fields are
        // still null at this point, so the radios get null icons until the lines below set them.
        onCheckedChanged(null, R.id.activity_information_center_menus_1_radiobutton);

        // setCompoundDrawables draws a drawable at its existing bounds, so each icon first gets a
        // square box of dip2px(this, 30.0F) pixels on a side.
        homeSelected = getResources().getDrawable(R.drawable.news_home_select);
        homeSelected.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        homeDefault = getResources().getDrawable(R.drawable.news_home_default);
        homeDefault.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        newsSelected = getResources().getDrawable(R.drawable.news_news_select);
        newsSelected.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        newsDefault = getResources().getDrawable(R.drawable.news_news_default);
        newsDefault.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        notifySelected = getResources().getDrawable(R.drawable.news_notify_select);
        notifySelected.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        notifyDefault = getResources().getDrawable(R.drawable.news_notify_default);
        notifyDefault.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        eventSelected = getResources().getDrawable(R.drawable.news_event_select);
        eventSelected.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));
        eventDefault = getResources().getDrawable(R.drawable.news_event_default);
        eventDefault.setBounds(0, 0, DemiTools.dip2px(this, 30.0F), DemiTools.dip2px(this, 30.0F));

        // Repeats the first tab's icon state, because the onCheckedChanged call above ran before
        // the drawables were loaded.
        homeRadio.setCompoundDrawables(null, homeSelected, null, null);
        newsRadio.setCompoundDrawables(null, newsDefault, null, null);
        notifyRadio.setCompoundDrawables(null, notifyDefault, null, null);
        eventRadio.setCompoundDrawables(null, eventDefault, null, null);

    }

    @Override
    protected void setListener() {
        rightButton.setOnClickListener(this);
        RadioGroup rg = (RadioGroup) findViewById(R.id.activity_information_center_menus_radiogroup);
        rg.setOnCheckedChangeListener(this);
        findViewById(R.id.view_title_bar_left_button).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft;
        // Each case first recolors all four labels and icons, then swaps the fragment only if the
        // tab differs from currentPage, so re-selecting the shown tab rebuilds nothing. Moving to
        // a different tab always builds a new fragment instance, so coming back to a tab starts it
        // fresh.
        switch (checkedId) {
            case R.id.activity_information_center_menus_1_radiobutton:
                homeRadio.setTextColor(getResources().getColor(R.color.app_green_color));
                newsRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                notifyRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                eventRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));

                homeRadio.setCompoundDrawables(null, homeSelected, null, null);
                newsRadio.setCompoundDrawables(null, newsDefault, null, null);
                notifyRadio.setCompoundDrawables(null, notifyDefault, null, null);
                eventRadio.setCompoundDrawables(null, eventDefault, null, null);
                if (currentPage != 0) {
                    title.setText(R.string.t_info_ui_1);
                    // The first tab has no right-button action in onClick, so the button is hidden
                    // here.
                    rightButton.setVisibility(View.INVISIBLE);
                    currentPage = 0;
                    ft = getSupportFragmentManager().beginTransaction();
                    homeFragment = new FirstPageFragment();
                    ft.replace(R.id.news_center_content, homeFragment);
                    // commit can throw, for example IllegalStateException once the activity state
                    // has been saved; the exception is only logged, and currentPage has already
                    // been updated above.
                    try {
                        ft.commit();
                    } catch (Exception e) {
                        LogUtils.e("InformationCenterActivity", e.toString());
                    }
                }

                break;
            case R.id.activity_information_center_menus_2_radiobutton:
                homeRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                newsRadio.setTextColor(getResources().getColor(R.color.app_green_color));
                notifyRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                eventRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));

                homeRadio.setCompoundDrawables(null, homeDefault, null, null);
                newsRadio.setCompoundDrawables(null, newsSelected, null, null);
                notifyRadio.setCompoundDrawables(null, notifyDefault, null, null);
                eventRadio.setCompoundDrawables(null, eventDefault, null, null);
                if (currentPage != 1) {
                    title.setText(R.string.t_info_ui_2);
                    // On this tab the right button opens the news editor; it is shown unless
                    // AppContext.is_boss equals "0".
                    if (!AppContext.is_boss.equals("0")) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.INVISIBLE);
                    }
                    currentPage = 1;
                    ft = getSupportFragmentManager().beginTransaction();
                    newsFragment = new NewsFragment();
                    ft.replace(R.id.news_center_content, newsFragment);
                    try {
                        ft.commit();
                    } catch (Exception e) {
                        LogUtils.e("InformationCenterActivity", e.toString());
                    }
                }
                break;
            // The third radio shows an EventFragment under the notify title, and onClick maps this
            // page (2) to NewNotifyActivity with request code 402.
            case R.id.activity_information_center_menus_3_radiobutton:
                homeRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                newsRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                notifyRadio.setTextColor(getResources().getColor(R.color.app_green_color));
                eventRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));

                homeRadio.setCompoundDrawables(null, homeDefault, null, null);
                newsRadio.setCompoundDrawables(null, newsDefault, null, null);
                notifyRadio.setCompoundDrawables(null, notifySelected, null, null);
                eventRadio.setCompoundDrawables(null, eventDefault, null, null);

                if (currentPage != 2) {
                    rightButton.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.notify));
                    currentPage = 2;
                    ft = getSupportFragmentManager().beginTransaction();
                    eventFragment = new EventFragment();
                    ft.replace(R.id.news_center_content, eventFragment);
                    try {
                        ft.commit();
                    } catch (Exception e) {
                        LogUtils.e("InformationCenterActivity", e.toString());
                    }
                }
                break;
            // The fourth radio shows a ClassNotifyFragment under the event title, and onClick maps
            // this page (3) to NewEventActivity with request code 403.
            case R.id.activity_information_center_menus_4_radiobutton:
                homeRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                newsRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                notifyRadio.setTextColor(getResources().getColor(R.color.dark_gray_3));
                eventRadio.setTextColor(getResources().getColor(R.color.app_green_color));

                homeRadio.setCompoundDrawables(null, homeDefault, null, null);
                newsRadio.setCompoundDrawables(null, newsDefault, null, null);
                notifyRadio.setCompoundDrawables(null, notifyDefault, null, null);
                eventRadio.setCompoundDrawables(null, eventSelected, null, null);
                if (currentPage != 3) {
                    rightButton.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.event));
                    currentPage = 3;
                    ft = getSupportFragmentManager().beginTransaction();
                    classNotifyFragment = new ClassNotifyFragment();
                    ft.replace(R.id.news_center_content, classNotifyFragment);
                    try {
                        ft.commit();
                    } catch (Exception e) {
                        LogUtils.e("InformationCenterActivity", e.toString());
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Request codes match the launches in onClick: 401 from page 1, 402 from page 2 and 403
        // from page 3. A refresh happens only when a returned intent exists and its "result" extra
        // is true; a missing extra reads as false.
        switch (requestCode) {
            case 401:
                if (data != null) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        if (newsFragment != null) {
                            newsFragment.refreshNewData();
                        }
                    }
                }
                break;
            case 402:
                if (data != null) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        if (eventFragment != null) {
                            eventFragment.refreshNewData();
                        } else {
                            // When no EventFragment has been created yet, the home page fragment
                            // is refreshed instead, if one exists.
                            if (homeFragment != null) {
                                homeFragment.refreshNewData();
                            }
                        }
                    }
                }
                break;
            case 403:
                if (data != null) {
                    boolean result = data.getBooleanExtra("result", false);
                    if (result) {
                        if (classNotifyFragment != null) {
                            classNotifyFragment.refreshNewData();
                        } else {
                            // Same fallback as for 402: without a ClassNotifyFragment, the home
                            // page fragment is refreshed if present.
                            if (homeFragment != null) {
                                homeFragment.refreshNewData();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Lets BaseActivity handle the click first, then reacts to the two title bar buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_title_bar_left_button:
                // The back button closes this activity.
                finish();
                break;
            case R.id.view_title_bar_right_button:
                Intent i;
                // Page 0 and the initial -1 have no case, so the click does nothing there. Each
                // editor is opened for a result, so onActivityResult can refresh the list it
                // feeds.
                switch (currentPage) {
                    case 1:
                        i = new Intent(this, NewNewsActivity.class);
                        startActivityForResult(i, 401);
                        // Applied right after the launch so the editor slides in from the bottom
                        // while this screen fades out.
                        overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_out);
                        break;
                    case 2:
                        i = new Intent(this, NewNotifyActivity.class);
                        startActivityForResult(i, 402);
                        overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_out);
                        break;
                    case 3:
                        i = new Intent(this, NewEventActivity.class);
                        startActivityForResult(i, 403);
                        overridePendingTransition(R.anim.translate_bottom_in, R.anim.alpha_out);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
