package com.smarthome.ipcsheep.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smarthome.ipcsheep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Vertical container that adds a hidden "pull to refresh" header above the children given in XML.
 * Dragging down while the list inside is scrolled to its top pulls the header in; releasing it
 * past its full height starts a refresh. The listener runs on a worker thread and ends the refresh
 * with finishRefreshing(), which may be called from any thread. The time of the last finished
 * refresh is kept in SharedPreferences under the id given to setOnRefreshListener.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		/** Called on a worker thread; call finishRefreshing() when done. */
		void onRefresh();
	}

	public static final int STATUS_PULL_TO_REFRESH = 0;
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	public static final int STATUS_REFRESHING = 2;
	public static final int STATUS_REFRESH_FINISHED = 3;

	private static final String PREFS_NAME = "RefreshableView";
	private static final String UPDATED_AT = "updated_at";
	private static final int SCROLL_DURATION = 200;

	private PullToRefreshListener mListener;
	private int mId = -1;
	private SharedPreferences preferences;
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description;
	private TextView updateAt;
	private LinearLayout.LayoutParams headerLayoutParams;
	private ValueAnimator headerAnimator;

	/** top margin that hides the header: minus its height */
	private int hideHeaderHeight;
	private boolean loadOnce;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = -1;
	private int touchSlop;
	private float yDown;
	private boolean dragging;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		// Inflated against this view, so these are LinearLayout params from pull_to_refresh.xml.
		headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
		// The XML children are added after this constructor, so the header stays first.
		addView(header, 0);
		updateHeaderView();
	}

	/**
	 * @param id tells pages apart, so each keeps its own last-update time
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * Ends the current refresh: stores the time and slides the header away. Safe on any thread.
	 */
	public void finishRefreshing() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (currentStatus != STATUS_REFRESHING) {
					return;
				}
				preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
				currentStatus = STATUS_REFRESH_FINISHED;
				updateHeaderView();
				animateHeaderTo(hideHeaderHeight, null);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// On the first pass the header is measured alone and pushed up out of sight by its own
		// height, before the rest is measured and laid out.
		if (!loadOnce) {
			measureChildWithMargins(header, widthMeasureSpec, 0, heightMeasureSpec, 0);
			if (header.getMeasuredHeight() > 0) {
				hideHeaderHeight = -header.getMeasuredHeight();
				headerLayoutParams.topMargin = hideHeaderHeight;
				loadOnce = true;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag that starts with the list at its top is taken from the list.
			if (ev.getRawY() - yDown > touchSlop && isContentAtTop()) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, e.g. on an empty list.
			yDown = ev.getRawY();
			dragging = false;
			return isContentAtTop();
		case MotionEvent.ACTION_MOVE:
			float distance = ev.getRawY() - yDown;
			if (!dragging) {
				if (distance > touchSlop && isContentAtTop()) {
					dragging = true;
				} else {
					return true;
				}
			}
			// The header follows the finger at half speed and never goes above its hidden place.
			int margin = Math.max(hideHeaderHeight, (int) (distance / 2) + hideHeaderHeight);
			setHeaderTopMargin(margin);
			currentStatus = margin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					startRefreshing();
				} else {
					currentStatus = STATUS_REFRESH_FINISHED;
					updateHeaderView();
					animateHeaderTo(hideHeaderHeight, null);
				}
			}
			return true;
		default:
			return true;
		}
	}

	private boolean canPull() {
		return mListener != null && loadOnce && currentStatus != STATUS_REFRESHING
				&& (headerAnimator == null || !headerAnimator.isRunning());
	}

	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		updateHeaderView();
		final PullToRefreshListener listener = mListener;
		animateHeaderTo(0, new Runnable() {
			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						listener.onRefresh();
					}
				}.start();
			}
		});
	}

	/**
	 * True when the first list found inside shows its first row at the top, or when there is no
	 * visible list or it has no rows.
	 */
	private boolean isContentAtTop() {
		AbsListView list = findList(this);
		if (list == null || list.getVisibility() != View.VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	private AbsListView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == header) {
				continue;
			}
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private void setHeaderTopMargin(int margin) {
		headerLayoutParams.topMargin = margin;
		header.setLayoutParams(headerLayoutParams);
	}

	private void animateHeaderTo(int margin, final Runnable onEnd) {
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		headerAnimator = ValueAnimator.ofInt(headerLayoutParams.topMargin, margin);
		headerAnimator.setDuration(SCROLL_DURATION);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderTopMargin((Integer) animation.getAnimatedValue());
			}
		});
		if (onEnd != null) {
			headerAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onEnd.run();
				}
			});
		}
		headerAnimator.start();
	}

	/** Shows the arrow, spinner and texts that fit the current status. */
	private void updateHeaderView() {
		if (lastStatus == currentStatus) {
			return;
		}
		int previous = lastStatus;
		lastStatus = currentStatus;
		switch (currentStatus) {
		case STATUS_PULL_TO_REFRESH:
			description.setText(R.string.pull_to_refresh);
			showArrow();
			if (previous == STATUS_RELEASE_TO_REFRESH) {
				// turn the arrow back down
				RotateAnimation back = new RotateAnimation(180, 0,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				back.setDuration(200);
				back.setFillAfter(true);
				arrow.startAnimation(back);
			} else {
				arrow.clearAnimation();
			}
			break;
		case STATUS_RELEASE_TO_REFRESH:
			description.setText(R.string.release_to_refresh);
			showArrow();
			// half turn, kept: the arrow points up
			arrow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.sycle_pulldown));
			break;
		case STATUS_REFRESHING:
			description.setText(R.string.refreshing);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			description.setText(R.string.pull_to_refresh);
			showArrow();
			arrow.clearAnimation();
			break;
		}
		refreshUpdatedAtValue();
	}

	private void showArrow() {
		progressBar.setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);
	}

	/** Fills the "updated" line from the time stored for this page's id. */
	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long now = System.currentTimeMillis();
		String text;
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (lastUpdateTime > now) {
			text = getResources().getString(R.string.time_error);
		} else if (now - lastUpdateTime < 60 * 1000) {
			text = getResources().getString(R.string.updated_just_now);
		} else {
			// the clock time for a refresh earlier today, date and time before that
			Calendar today = Calendar.getInstance();
			Calendar last = Calendar.getInstance();
			last.setTimeInMillis(lastUpdateTime);
			boolean sameDay = today.get(Calendar.YEAR) == last.get(Calendar.YEAR)
					&& today.get(Calendar.DAY_OF_YEAR) == last.get(Calendar.DAY_OF_YEAR);
			SimpleDateFormat format = new SimpleDateFormat(sameDay ? "HH:mm" : "yyyy-MM-dd HH:mm");
			text = getResources().getString(R.string.updated_at) + " "
					+ format.format(new Date(lastUpdateTime));
		}
		updateAt.setText(text);
	}
}
