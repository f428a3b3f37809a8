/*
 * Main conversation screen. onCreate must read userAvailable before iniView and the title bar,
 * because both branch on it. iniView builds a one-page pager holding ConversationFragment, whose
 * tab text colours blend while the user drags and snap when a page settles. A valid user also gets
 * a plus button that opens a popup menu, and the screen requests its own vCard. While the screen
 * is in the foreground QIM.showNotify is off, and each new-message event becomes a scheme dispatch
 * with a notification bundle. The current tab is saved in onSaveInstanceState and read back by
 * iniView from the creation bundle.
 */
package com.lantalio.imsdk.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lantalio.asm.dispatcher.QASMDispatcher;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.imsdk.R;
import com.lantalio.imsdk.core.biz.ChatTextHelper;
import com.lantalio.imsdk.core.common.CurrentPreference;
import com.lantalio.imsdk.core.module.IMMessage;
import com.lantalio.imsdk.core.presenter.IPersonalInfoPresenter;
import com.lantalio.imsdk.core.presenter.QIM;
import com.lantalio.imsdk.core.presenter.impl.ConversationManagePresenter;
import com.lantalio.imsdk.core.presenter.impl.QchatPersonalInfoPresenter;
import com.lantalio.imsdk.core.presenter.view.MyPersonalView;
import com.lantalio.imsdk.core.util.EventBusEvent;
import com.lantalio.imsdk.core.util.ProfileUtils;
import com.lantalio.imsdk.core.util.QtalkStringUtils;
import com.lantalio.imsdk.core.util.URLBuilder;
import com.lantalio.imsdk.core.util.Utils;
import com.lantalio.imsdk.event.EventBus;
import com.lantalio.imsdk.fragment.ConversationFragment;
import com.lantalio.imsdk.proxy.UCUtilsProxy;
import com.lantalio.imsdk.view.IconView;
import com.lantalio.imsdk.view.QImPopMenuWindow;
import com.lantalio.imsdk.view.tabview.SmartTabStrip;
import com.lantalio.patch.view.TitleBarItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class QimMainActivity extends QIMBaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * iniView builds the adapter only while this is true and then clears it; onCreate sets it to
     * true again after iniView returns.
     */
    private boolean isFirst = true;
    private boolean userAvailable = true;
    /**
     * Holds the creation bundle so iniView can read the saved tab index.
     */
    private Bundle selfBundl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanFlip(false);
        setContentView(R.layout.pub_imsdk_activity_main);
        userAvailable = UCUtilsProxy.getInstanse().is_userVilidate();

        selfBundl = savedInstanceState;
        iniView();

        if(userAvailable) {
            TitleBarItem rightButton = new TitleBarItem(this);
            IconView itemView = new IconView(this);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(R.string.pub_imsdk_if_plus);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 16 dp converted to pixels for the current screen density, used as both left and
            // right padding.
            int leftRigthPadding = Utils.dipToPixels(this, 16);
            itemView.setPadding(leftRigthPadding,0,leftRigthPadding,0);
            itemView.setTextColor(getResources().getColor(R.color.pub_imsdk_mm_white));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            rightButton.setCustomViewTypeItem(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    QASMDispatcher.dispatchVirtualMethod(this, v,
                            "android.view.View$OnClickListener|onClick|[android.view.View]|void|1");
                    showPopupWindow(v);
                }
            });

            setTitleBar("对话消息", true, rightButton);
        } else {
            setTitleBar("对话消息", true);
        }

        // Loads the do-not-disturb list with the screen, before the vCard request.
        ConversationManagePresenter.getInstance().loadDoNotDisturbList();
        isFirst = true;

        // true forces the vCard fetch for the logged-in user.
        initMyProfile(true);
        injectExtras(getIntent());

    }

    /**
     * 初始化UI
     */
    ViewPager mViewPager;
    SmartTabLayout tabLayout;

    @SuppressWarnings("unchecked")
    void iniView() {
        tabLayout = findViewById(R.id.pub_imsdk_tab);
        mViewPager = findViewById(R.id.pub_imsdk_pager);

        if(isFirst) {
            FragmentPagerItems pages = new FragmentPagerItems(this);
            pages.add(FragmentPagerItem.of(getString(R.string.pub_imsdk_mm_tab_conversation), ConversationFragment.class));
            if(userAvailable) {
            }
            FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
            mViewPager.setAdapter(adapter);
            tabLayout.setViewPager(mViewPager);
            // selectPos is the last page settled by a swipe, and scrollState mirrors the last
            // value passed to onPageScrollStateChanged; both callbacks below branch on it.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                int selectPos = 0;
                int primary_color = getResources().getColor(R.color.pub_imsdk_mm_primary_color);
                int text_color = getResources().getColor(R.color.pub_imsdk_mm_light_gray_66);
                int scrollState = ViewPager.SCROLL_STATE_IDLE;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // While dragging, position == selectPos means the next page is coming in, and
                    // position < selectPos means the drag goes back to the page at position. In
                    // each case the two tabs involved get colours blended from primary_color and
                    // text_color by positionOffset, with the argument order swapped between them.
                    if (positionOffset > 0 && scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                        if(position == selectPos) {
                            TextView curview = tabLayout.getTabAt(position).findViewById(R.id.pub_imsdk_tab_name);
                            TextView nextView = tabLayout.getTabAt(position + 1).findViewById(R.id.pub_imsdk_tab_name);
                            nextView.setTextColor(SmartTabStrip.blendColors(primary_color,text_color, positionOffset));
                            curview.setTextColor(SmartTabStrip.blendColors(text_color,primary_color, positionOffset));
                        } else if( position < selectPos) {
                            TextView curview = tabLayout.getTabAt(selectPos).findViewById(R.id.pub_imsdk_tab_name);
                            TextView nextView = tabLayout.getTabAt(position).findViewById(R.id.pub_imsdk_tab_name);
                            curview.setTextColor(SmartTabStrip.blendColors(primary_color,text_color, positionOffset));
                            nextView.setTextColor(SmartTabStrip.blendColors(text_color,primary_color, positionOffset));
                        }
                    } else if (positionOffset == 0 && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                        resetTitle(position);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    // Selections reported in any other scroll state leave selectPos and the
                    // colours as they are.
                    if(scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                        resetTitle(position);
                        selectPos = position;
                    }
                }
                // Gives the tab at position primary_color and every other tab text_color. With the
                // single page added above, position 0 turns tab 0 primary.
                private void resetTitle(int position) {
                    for(int i=0;i < pages.size();i++) {
                        TextView view = tabLayout.getTabAt(i).findViewById(R.id.pub_imsdk_tab_name);
                        if ( i == position) {
                            view.setTextColor(primary_color);
                        } else {
                            view.setTextColor(text_color);
                        }
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                    scrollState = state;
                }
            });

            isFirst = false;

        }
        // Restores the tab index written by onSaveInstanceState; a fresh start stays on the
        // adapter's default page.
        if(selfBundl != null) {
            mViewPager.setCurrentItem(selfBundl.getInt("tab"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under "tab", the key iniView reads on recreation.
        outState.putInt("tab", mViewPager.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered between onStart and onStop, so new-message events are handled only while the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Turned off while this screen is in the foreground and turned back on in onPause before
        // super.onPause.
        QIM.showNotify = false;
    }

    @Override
    protected void onPause() {
        QIM.showNotify = true;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPopupWindow(View view) {
        QImPopMenuWindow addPopWindow = new QImPopMenuWindow(this);
        addPopWindow.showPopupWindow(view);
    }
    
    private void initMyProfile(boolean isForce) {
        IPersonalInfoPresenter personalInfoPresenter=new QchatPersonalInfoPresenter();
        // The view provides no image view and uses the current user id as the name whose vCard is
        // requested.
        personalInfoPresenter.setPersonalInfoView(new MyPersonalView() {
			@Override
			public SimpleDraweeView getImagetView() {
				return null;
			}
			
			@Override
			public String getUserName() {
				return CurrentPreference.getInstance().getUserId();
			}
		});
        personalInfoPresenter.getVCard(isForce);
    }

    /**
     * Builds an im_push_notify scheme carrying msgid and allshow=true, then a bundle whose "value"
     * depends on the message type. Types 16384, 0 and 1 each get their own target scheme; any
     * other type leaves "value" unset. For example, a type 0 message from id X sets value to the
     * single-chat scheme with userID X. Null events or messages are dropped.
     */
    public void onEventMainThread(EventBusEvent.HasNewMessageEvent event) {
        if (event==null || event.mMessage == null) {
            return;
        }
        IMMessage opsMessage = event.mMessage;
        if (opsMessage != null) {
            URLBuilder builder = URLBuilder.builder();
            builder.setHost("qunaraphone://qchat/im_push_notify");
            builder.addQuery("msgid", opsMessage.getId());
            builder.addQuery("allshow", true);
            Bundle bundel = new Bundle();
            // Type 16384 targets the consult scheme with the conversation id as jid and realfrom
            // as latestid.
            if (16384 == opsMessage.getType()) {
                URLBuilder url = URLBuilder.builder();
                url.setHost("qunaraphone://qchat/qc_consult");
                url.addQuery("jid", opsMessage.getConversationID());
                url.addQuery("latestid", opsMessage.realfrom);
                bundel.putString("value", url.build());
            } else if ( opsMessage.getType() == 0 ) {
                URLBuilder url = URLBuilder.builder();
                url.setHost("qunaraphone://qchat/single");
                url.addQuery("userID", opsMessage.getFromID());
                bundel.putString("value", url.build());
            } else if ( 1 == opsMessage.getType()) {
                URLBuilder url = URLBuilder.builder();
                url.setHost("qunaraphone://qchat/group");
                url.addQuery("userID", opsMessage.getFromID());
                bundel.putString("value", url.build());
            }
            // These four entries are filled for every type, including those without a "value".
            bundel.putString("event_type", "OPEN_SCHEME");
            bundel.putString("id", opsMessage.getMessageID());
            // The title is the nickname found for the uid parsed from the sender id.
            bundel.putString("title", ProfileUtils.getNickByKey(QtalkStringUtils.parseUid(opsMessage.getFromID())));
            bundel.putString("content", ChatTextHelper.showContentType(opsMessage.getBody(), opsMessage.getMsgType()));
            SchemeDispatcher.sendScheme(this, builder.build(), bundel);
        }

    }
}
