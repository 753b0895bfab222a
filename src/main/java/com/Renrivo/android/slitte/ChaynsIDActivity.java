package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.CustomToolbar;
import com.squareup.otto.Subscribe;

/**
 * Hosts a single tab in a URL fragment below its own toolbar. It finishes at once when the
 * starting intent yields no tab, and it also finishes when a tapp is selected elsewhere or the
 * user logs out.
 */
public class ChaynsIDActivity extends BaseFragmentWebActivity
{
    public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";
    public static final String INTENT_EXTRA_ICON = "INTENT_EXTRA_ICON";

    private CustomToolbar tbChaynsID;
    private Object eventBusObject;
    private Tab tab;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chaynsid);

        Bundle args = new Bundle();

        if(this.getIntent() != null)
        {
            // handle this intent by an own method
            tab = handleIntent(getIntent());
            // The tab is passed to the fragment as a parcel under "TAB_ARGS_PARCEL", so the
            // fragment receives its own copy of the tab.
            if(tab != null)
            {
                // remember that we have to show the url initially
                tab.setLoadOnFirstShow(true);
                args.putParcelable("TAB_ARGS_PARCEL", tab);
            }
        }

        // When finishing here, tbChaynsID and eventBusObject stay null. setTitle would then throw,
        // and onStart registers a null subscriber.
        if(tab == null)
        {
            // if no tab data object found -> exit
            finish();
        }
        else
        {
            tbChaynsID = (CustomToolbar)findViewById(R.id.tbChaynsID);

            TextView tvToolbarTitle = (TextView)tbChaynsID.findViewById(R.id.tvToolbarTitle);
            tbChaynsID.setCustomTitle(tvToolbarTitle);

            setSupportActionBar(tbChaynsID);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // add the url fragment to our content
            m_urlFragment = (NewURLFragment)NewURLFragment.instantiate(SlitteApp.getAppContext(), NewURLFragment.class.getName(), args);
            getSupportFragmentManager().beginTransaction().add(R.id.llFragmentContainer, m_urlFragment).commit();

            m_waitCursor = (ProgressBar)findViewById(R.id.pbSlitteActivity);
            m_waitCursor.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

            LoginManager.getInstance().getSession(this, savedInstanceState);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.chayns_id_bar_background));
                findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.chayns_id_bar_background)));

            // Otto finds handlers by the @Subscribe annotation on this anonymous object. Events
            // may arrive off the main thread, so finish() is posted to the UI thread.
            eventBusObject = new Object()
            {
                @Subscribe
                public void onSelectTapEvent(OnSelectTapEvent event)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                        }
                    });
                }

                @Subscribe
                public void onLoggedOutEvent(OnLoggedOutEvent event)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            finish();
                        }
                    });
                }
            };
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bRetValue;

        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                bRetValue = true;
            }
            break;

            default:
            {
                bRetValue = super.onOptionsItemSelected(item);
            }
            break;
        }

        return bRetValue;
    }

    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);

        // This requires the toolbar created in onCreate. A call made before that point, or after
        // an early finish, hits a null field.
        tbChaynsID.setTitle(title);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Logger.enter();

        super.onNewIntent(intent);

        // handle this intent by an own method
        handleIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Registration happens on start and unregistration on stop, so a pause and resume does not
        // register twice (Otto throws). The exception is caught there
        // because Otto throws if the object was never registered.
        EventBus.getInstance().register(eventBusObject);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if(tab != null)
        {
            // A tapp id of 0 means there is nothing to log. The start timestamp is still reset
            // below.
            int nTappId = tab.getTappID();

            if(nTappId != 0)
            {
                //Let us log the time which was spent on the current selected app
                LoggingManager.getINSTANCE().log(new BaseBuilder<>(String.class,
                        LogLevel.INFORMATION,
                        System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected(),
                        nTappId));
            }

            // set the current tapp start time
            TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
        }

        try
        {
            EventBus.getInstance().unregister(eventBusObject);
        }
        catch(Exception e)
        {
            // ignore if we fails to unregister the eventbus
            e.printStackTrace();
        }
    }

    /**
     * this method handles the currently passed "_intent".
     * the resulting object (or null) will be passed back
     *
     * @param _intent the "_intent" to handle
     * @return the created tab object or null
     */
    private Tab handleIntent(Intent _intent)
    {
        Logger.enter();

        Tab tab = null;

        // Precedence rule: the external URL extra is checked last, so it replaces any parcelled
        // tapp and drops its fields. The icon is applied only after the tab is settled.
        if(_intent.hasExtra(INTENT_EXTRA_TAPP))
        {
            tab = _intent.getParcelableExtra(INTENT_EXTRA_TAPP);
        }

        // At onCreate time the action bar is not set yet, so the title extra only takes effect on
        // onNewIntent.
        if(_intent.hasExtra("INTENT_EXTRA_TITLE") && getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(_intent.getStringExtra("INTENT_EXTRA_TITLE"));
        }

        if(_intent.hasExtra("INTENT_EXTRA_URL_EXTERN"))
        {
            tab = new Tab();
            tab.setUrl(_intent.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
        }

        if(tab != null && _intent.hasExtra(INTENT_EXTRA_ICON))
        {
            tab.setIcon(_intent.getStringExtra(INTENT_EXTRA_ICON));
        }

        this.tab = tab;
        return tab;
    }
}
