/*
 * Generic list screen for one tab: a subclass supplies the adapter, the paged item loading and the
 * intents for tapped rows, and this class wires the shared parts. onCreate reads the tab from the
 * arguments and retains the instance. onActivityCreated adds a header with the tab's headline and
 * hint, requests an ad banner, builds the adapter and attaches the scroll listener. Scrolling to
 * the end loads the next page on a worker thread and appends it. onTabChanged and onServerData
 * re-read the tab from TabManager and redraw either the header or the whole list.
 */
package com.Renrivo.android.slitte.fragments.base;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.ad.IAdView;
import com.Renrivo.android.slitte.data.AdDataHolder;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.AdManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;

public abstract class BaseListTappFragment<T> extends BaseListFragment
	implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IChaynsWebView.CallBridge
{
	/**
	 * Set by the subclass through setAdapter, normally from initializeAdapter.
	 */
	private ArrayAdapter<T> m_adapter = null;
	private Tab m_tab = null;

	private boolean m_loadingMore = false;

	private View m_headerView = null;
	private boolean m_init = false;
	private boolean m_initFragmentCalled = false;
	/**
	 * Page size passed as the limit to getItems on every scroll-triggered load.
	 */
	private int	m_listLoadingItemsLimit = 20;
	/**
	 * Headers plus footers, taken once the adapter is set; onScroll subtracts it so list positions
	 * count only data rows.
	 */
	private int	m_headerViewCount = 0;

	private View adContainer;
	private View adPlaceholder;

	private IAdView adView;
	private Subscription adSubscription;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance keeps m_adapter, m_headerView and m_init when the view is rebuilt,
		// which is why onActivityCreated has a separate branch for an existing adapter.
		setRetainInstance(true);

		Bundle bundleArgs = getArguments();
		if (bundleArgs != null)
			try
			{
				// If reading the parcel fails, the error is logged and m_tab stays null.
				m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
			}
			catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
		EventBus.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_tapp_list, container, false);

		// Both fields look up the same view, so hiding either one hides the whole ad area.
		adPlaceholder = root.findViewById(R.id.adContainer);
		adContainer = root.findViewById(R.id.adContainer);

		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adSubscription != null) {
			adSubscription.unsubscribe();
		}
		// The banner goes with its view: it is destroyed here, as onDestroy no longer sees it, and
		// dropping the reference lets the next onActivityCreated request a fresh one, since it only
		// subscribes while adView is null.
		if (adView != null)
			adView.onDestroy();
		adView = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);
		getListView().setDividerHeight(0);
		// A banner is requested only when none is held and the ad manager reports ads as
		// available.
		if (adView == null && AdManager.getINSTANCE().isAvailable()) {
			adSubscription = AdManager.getINSTANCE().showBanner(getActivity(), (ViewGroup) adContainer.findViewById(R.id.flAdView), AdDataHolder.getINSTANCE().getTappAd(m_tab.getTappID())).subscribe(new Observer<IAdView>() {
				@Override
				public void onCompleted() {
					// Completion or error hides the ad area and forgets the banner.
					adView = null;
					adContainer.setVisibility(View.GONE);
					adPlaceholder.setVisibility(View.GONE);
				}

				@Override
				public void onError(Throwable e) {
					adView = null;
					adContainer.setVisibility(View.GONE);
					adPlaceholder.setVisibility(View.GONE);
				}

				@Override
				public void onNext(final IAdView viewAd) {
					// The first emission carries a banner that is not ready yet and is stored. A
					// later null emission means the stored banner has become ready, so it is
					// shown.
					if (adView == null && viewAd != null && !viewAd.isReady()) {
						adView = viewAd;
					} else {
						if (viewAd == null && adView != null && adView.isReady()) {
							adView.show();
							if (adContainer.getVisibility() == View.GONE) {

								// The container slides up only when it was hidden. When the
								// animation ends, the placeholder is shown and the activity
								// recomputes its floating button margin from getFABMargin.
								Animation animation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.bottom_up);
								animation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										adPlaceholder.setVisibility(View.VISIBLE);
										if (getActivity() != null
												&& getActivity() instanceof IChaynsWebView.AdContainerListener) {
											((IChaynsWebView.AdContainerListener) getActivity()).recalculateFABMargin();
										}
									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}
								});
								adContainer.setAnimation(animation);
								adContainer.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
		}

		if (m_tab != null)
		{
			// Swap in the latest copy of the tab when TabManager has one; otherwise the copy from
			// the arguments is kept.
			Tab newTab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
			if (newTab != null)
				m_tab = newTab;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Headers are added before initListView sets the adapter, because older ListView versions
		// accept headers only before setAdapter. A retained header is re-added to the new
		// ListView.
		if (m_adapter == null)
		{
			m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
			getListView().addHeaderView(m_headerView);
			addHintTextHeader();
		}
		else
		{
			getListView().addHeaderView(m_headerView);
			addHintTextHeader();
		}

		getListView().setHorizontalScrollBarEnabled(false);
		getListView().setVerticalScrollBarEnabled(false);
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(this);
		getListView().setSelector(R.color.list_selector_transparent);

		initListView();
		getListView().setVisibility(View.VISIBLE);

		// On the first creation the listener is always attached. After a recreation it is attached
		// only if initFragment has already run; otherwise initFragment attaches it later.
		if (m_initFragmentCalled || !m_init)
			getListView().setOnScrollListener(this);
		m_init = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (adView != null)
			adView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (adView != null)
			adView.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (adView != null)
			adView.onDestroy();
	}

	public void initFragment()
	{
		Logger.enter();
		m_initFragmentCalled = true;
		if (m_init)
		{
			try
			{
				// getListView can fail while no view exists; that failure is only printed, and
				// onActivityCreated will attach the listener later.
				getListView().setOnScrollListener(this);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing while detached from an activity. initializeAdapter must have called setAdapter,
	 * since m_adapter is handed to the list right after.
	 */
	private void initListView()
	{
		if (getActivity() != null)
		{

			initializeAdapter();

			addHintTextHeader();

			setListAdapter(m_adapter);

			if (getListView() != null)
				m_headerViewCount = getListView().getHeaderViewsCount() + getListView().getFooterViewsCount();

		}
	}

	/**
	 * Inflates the header only when none exists yet, then shows each text view only for a
	 * non-empty value. Any exception is printed and leaves the header as it was.
	 */
	private void addHintTextHeader()
	{
		try
		{
			if (m_headerView == null)
			{
				m_headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_eticket_infotext, null);
				getListView().addHeaderView(m_headerView);
			}

			TextView tvInfoText = (TextView) m_headerView.findViewById(R.id.tvText);
			tvInfoText.setTextColor(ColorManager.getINSTANCE().getBodyText());
			if (m_tab.getHintText() != null && !TextUtils.isEmpty(m_tab.getHintText()))
			{
				tvInfoText.setText(m_tab.getHintText());
				tvInfoText.setVisibility(View.VISIBLE);
			}
			else
			{
				tvInfoText.setVisibility(View.GONE);
			}
			TextView tvHeadline = (TextView) m_headerView.findViewById(R.id.tvHeadline);
			tvHeadline.setTextColor(ColorManager.getINSTANCE().getTitle());
			if (m_tab.getHeadline() != null && !TextUtils.isEmpty(m_tab.getHeadline()))
			{
				tvHeadline.setText(m_tab.getHeadline());
				tvHeadline.setVisibility(View.VISIBLE);
			}
			else
			{
				tvHeadline.setVisibility(View.GONE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onTabChanged()
	{
		// Counts as a header change when the hint, intro or headline text differs ignoring case,
		// or when the headline or hint appears or vanishes. For example, headline "News" to "news"
		// is no change. Only a change replaces m_tab and redraws the header, posted to the UI
		// thread.
		Tab newTab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
		if (newTab != null)
		{
			boolean headerchange = false;
			if (newTab.getHintText() != null && m_tab.getHintText() != null
					&& !newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
			{
				headerchange = true;
			}
			else if (newTab.getIntroText() != null && m_tab.getIntroText() != null
					&& !newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
			{
				headerchange = true;
			}
			else if (newTab.getHeadline() != null && m_tab.getHeadline() != null
					&& !newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
			{
				headerchange = true;
			}
			else if (newTab.getHeadline() == null && m_tab.getHeadline() != null ||
					newTab.getHeadline() != null && m_tab.getHeadline() == null)
			{
				headerchange = true;
			}
			else if (newTab.getHintText() == null && m_tab.getHintText() != null ||
					newTab.getHintText() != null && m_tab.getHintText() == null)
			{
				headerchange = true;
			}
			if (headerchange)
			{
				m_tab = newTab;
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							addHintTextHeader();
						}
					});
			}
		}
	}

	public void onServerData() {

		Logger.enter();

		// Skips everything until an activity and an adapter exist.
		if (getActivity() != null && m_adapter != null)
		{
			if (getActivity() != null && m_tab != null)
			{
				final Tab newTab = TabManager.getINSTANCE().getTapp(m_tab.getTappID());
				if (newTab != null && getActivity() != null)
				{
					getActivity().runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// When the subclass rejects the list for the new tab, the list is
							// rebuilt and checked, but only if a view exists. Otherwise only
							// changed header texts redraw the header.
							if (!listValide(newTab))
							{
								m_tab = newTab;

								if (getView() != null)
								{
									initListView();
									checkItems();
								}
							}
							else
							{
								boolean headerchange = false;
								if (newTab.getHintText() != null && m_tab.getHintText() != null
										&& !newTab.getHintText().equalsIgnoreCase(m_tab.getHintText()))
								{
									headerchange = true;
								}
								else if (newTab.getIntroText() != null && m_tab.getIntroText() != null
										&& !newTab.getIntroText().equalsIgnoreCase(m_tab.getIntroText()))
								{
									headerchange = true;
								}
								else if (newTab.getHeadline() != null && m_tab.getHeadline() != null
										&& !newTab.getHeadline().equalsIgnoreCase(m_tab.getHeadline()))
								{
									headerchange = true;
								}

								if (headerchange)
								{
									m_tab = newTab;
									addHintTextHeader();
								}
							}

							// m_tab takes the new copy in every branch, even when nothing was
							// redrawn.
							m_tab = newTab;
						}

					});
				}
			}
		}
	}

	protected Tab getTab()
	{
		return m_tab;
	}

	protected void setAdapter(ArrayAdapter<T> _adapter)
	{
		m_adapter = _adapter;
	}

	protected ArrayAdapter<T> getAdapter()
	{
		return m_adapter;
	}

	/**
	 * Must build the adapter and pass it to setAdapter.
	 */
	protected abstract void initializeAdapter();

	/**
	 * Returning false makes onServerData rebuild the list.
	 */
	protected abstract boolean listValide(Tab _tab);

	protected abstract void checkItems();

	protected abstract Intent onListItemClick(T _item);

	@Override
	public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
	{
		// Positions include the header rows, so the header count is subtracted to get the adapter
		// index. With one header, position 3 maps to item 2, and taps on a header are ignored.
		if (_position >= getListView().getHeaderViewsCount())
		{
			Intent intent = onListItemClick(m_adapter.getItem(_position - getListView().getHeaderViewsCount()));
			clickItem(intent, _view);
		}
	}

	@Override
	public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount)
	{
		super.onScroll(_view, _firstVisibleItem, _visibleItemCount, _totalItemCount);

		// load the next page once the end of the list is visible
		int lastInScreen = _firstVisibleItem + _visibleItemCount - m_headerViewCount;
		if (lastInScreen == (_totalItemCount - m_headerViewCount) && !m_loadingMore && m_adapter!=null)
			loadMoreItems(lastInScreen, m_listLoadingItemsLimit);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	/**
	 * Called on a worker thread with the count of data rows already shown as the offset.
	 */
	protected abstract ArrayList<T> getItems(int _offset, int _limit);

	@SuppressWarnings("unchecked")
	private void loadMoreItems(int _offset, int _limit)
	{
		Logger.enter();
		// The flag is set on the UI thread before the worker starts, so a further onScroll cannot
		// start a second load of the same page.
		m_loadingMore = true;
		TaskExecutor.executeAsyncTask(new AsyncTask<Integer, Void, ArrayList<T>>()
		{

			@Override
			protected ArrayList<T> doInBackground(Integer... params)
			{
				return getItems(params[0], params[1]);
			}

			@Override
			protected void onPostExecute(ArrayList<T> _result)
			{
				// A null or empty page adds nothing, but the flag is still cleared, so reaching
				// the end again retries the load.
				if (_result != null && _result.size() > 0)
				{

					// addAll exists only from Honeycomb on; older versions add the rows one at a
					// time.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						m_adapter.addAll(_result);
					else
					{
						for (T item : _result)
							m_adapter.add(item);
					}

					m_adapter.notifyDataSetChanged();
				}
				m_loadingMore = false;
			}

		}, _offset, _limit);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> _parent, View _view,
			int _postion, long _id)
	{
		Logger.enter();
		boolean result = false;
		// Long presses on header rows return false, so the press is not consumed.
		if (_postion < getListView().getHeaderViewsCount())
			return result;
		result = true;
		Intent intent = onListItemLongClick(m_adapter.getItem(_postion - getListView().getHeaderViewsCount()));
		clickItem(intent, _view);
		return result;
	}

	protected abstract Intent onListItemLongClick(T _item);

	private void clickItem(Intent _intent, View _view)
	{
		// A null intent means the row has no action. From Jelly Bean on, the new activity scales
		// up from the tapped row's bounds.
		if (_intent != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				Bundle transitionBundle = ActivityOptions.makeScaleUpAnimation(_view, 0, 0, _view.getWidth(), _view.getHeight()).toBundle();
				getActivity().startActivity(_intent, transitionBundle);
			}
			else
			{
				getActivity().startActivity(_intent);
			}
		}

	}

	protected abstract boolean isSameItem(T _item1, T _item2);

	@Override
	public int getFABMargin() {
		// Height of the ad area, or 0 before the view has been created.
		return adContainer != null ? adContainer.getHeight() : 0;
	}
}
