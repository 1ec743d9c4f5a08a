/*
 * Builds the download-manager screen entirely in code: a top bar with back, title, "完成" and
 * "编辑/全选" buttons, an ExpandableListView with a downloading group and a completed group, and a
 * bottom "删除选中项" bar shown only in edit mode. createAndInitialListView must run first; it sets the
 * shared context, connects the service, loads task lists from TaskInfoManager into mData,
 * childItems and the two child lists, and creates the adapter. Each row is built by
 * getDownloadLineLayout, styled by task state in restoreDisplayStatusByTaskState and refreshed by
 * one progress listener per task id held in listenerCache. startEdit and finishEdit flip the edit
 * flags, swap toolbar visibility and clear listViewCache before the adapter redraws. onResume,
 * onStop and onDestroy reconnect, leave edit mode and unregister listeners.
 */
package cn.uc.un.sdk.core.ui;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.un.sdk.common.AppApplication;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.util.AssetsHelper;
import cn.uc.un.sdk.common.util.StringUtil;
import cn.uc.un.sdk.core.downloader.dispatch.ServiceClient;
import cn.uc.un.sdk.core.downloader.dispatch.TaskInfoManager;
import cn.uc.un.sdk.core.downloader.dispatch.TaskUtils;
import cn.uc.un.sdk.core.downloader.info.TaskInfo;
import cn.uc.un.sdk.core.downloader.listener.TaskListener;
import cn.uc.un.sdk.core.downloader.queue.TaskEntry;
import cn.uc.un.sdk.core.downloader.storage.ReportKeys;
import cn.uc.un.sdk.core.downloader.ui.DpUtils;
import cn.uc.un.sdk.core.downloader.ui.DrawableFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理列表布局
 */
public class DownloadListProvider implements ReportKeys {
	static final String TAG = DownloadListProvider.class.getSimpleName();

	/**
	 * Positions of the two groups in mData and childItems; generateData adds the downloading group
	 * first (index 0) and the completed group second (index 1), and startEdit expands both by
	 * these indexes.
	 */
	private static final int COMPLETE_GROUP_INDEX = 1;
	private static final int DOWNLOAD_GROUP_INDEX = 0;
	/**
	 * Unscaled action-button size; it passes through DpUtils.scaleSize for the row button's layout
	 * params and is also handed to DrawableFactory.createStateDrawable for each state background.
	 */
	private static final int ACTION_BTN_HEIGHT = 30;
	private static final int ACTION_BTN_WIDTH = 64;
	private static final float ACTION_BTN_TEXT_SIZE = 12.8f;

	/**
	 * 删除按钮淡入动画的时长(ms)
	 */
	private static final int ANIMATION_DURATION = 200;

	private int topBarColor = Color.parseColor("#EEEEEE");
	private int descLineColor = Color.parseColor("#FAFAFA");
	private int titleBarBlack = Color.parseColor("#000000");
	private String appDesc = "";

	/**
	 * Filled with downloaded size, total size and a status text, e.g. "12.34 M/56.78 M  (暂停中...)"
	 * for a paused task.
	 */
	private static final String downloadSizeMessage = "%s M/%s M  (%s)";
	private static final int TOP_BAR_TEXT_SIZE = 15;

	/**
	 * 已完成任务的id
	 */
	Set<Long> finishSet = new HashSet<Long>(10);
	/**
	 * One progress listener per task id, registered with TaskInfoManager; setDownloadStateListener
	 * replaces the entry when a row is rebuilt and onDestroy unregisters all remaining ones.
	 */
	private ConcurrentHashMap<Long, TaskListener> listenerCache = new ConcurrentHashMap<Long, TaskListener>(10);

	/**
	 * 是否处于编辑模式
	 */
	boolean isEditMode = false;
	/**
	 * 是否处于全选模式
	 */
	boolean isCheckAll = false;

	/**
	 * Stays null until createAndInitialListView runs, so startEdit must not be called before it.
	 */
	ExpandableListView expandableListView = null;

	/**
	 * Holds only the two group header entries, downloading first and completed second; the rows
	 * themselves live in the child lists.
	 */
	List<TaskEntry> mData = new Vector<TaskEntry>();
	List<TaskEntry> mDataComplete = new Vector<TaskEntry>();
	List<TaskEntry> mDataInComplete = new Vector<TaskEntry>();

	/**
	 * Holds the same list objects as mDataInComplete and mDataComplete, not copies, so
	 * childItems.get(0) and childItems.get(1) always reflect those lists after generateData.
	 */
	List<List<TaskEntry>> childItems = new Vector<List<TaskEntry>>();
	/**
	 * 配置项
	 */
	private DisplayImageOptions options = null;
	/**
	 * Caches drawables by key; initCache stores "topBtn", which both top-bar buttons use as their
	 * background.
	 */
	private HashMap<String, Drawable> drawableMap = new HashMap<String, Drawable>(8);

	/**
	 * Row views keyed by task id; every mode change and deletion in this class clears it before
	 * notifying the adapter.
	 */
	ConcurrentHashMap<Long, View> listViewCache = new ConcurrentHashMap<Long, View>(32);

	/**
	 * 编辑完成按钮
	 */
	private Button editCompleteBtn = null;
	/**
	 * Either a HighlightImageView showing the back arrow or, if building that image throws, a
	 * plain Button labelled "<".
	 */
	private View backBtn;
	private TextView centerTitle = null;
	DownloadListAdapter adapter;
	/**
	 * Its label is "编辑" outside edit mode and "全选" inside it, set by finishEdit and startEdit.
	 */
	Button checkAllBtn = null;
	/**
	 * 底部布局
	 */
	private LinearLayout bottomLayout;
	/**
	 * 顶部布局
	 */
	private LinearLayout topLayout;
	private LinearLayout listContainerLayout;

	/**
	 * 删除单个下载任务
	 */
	final void deleteSingleTask(TaskInfo taskInfo, boolean includeFiles) {
		// State is read before deleteTask runs, so the finishSet check below sees the task's state
		// at the moment of deletion.
		long taskId = taskInfo.getUniqueId();
		int taskState = taskInfo.getState();
		ServiceClient.getInstance().deleteTask(taskInfo.getUniqueId(), includeFiles);
		// State 4 is the state shown as "打开"/"安装" in restoreDisplayStatusByTaskState; only such
		// tasks were put in finishSet by generateData.
		if (4 == taskState) {
			finishSet.remove(taskId);
		}
		// Clearing the cached row views before notifyDataSetChanged keeps old views from outliving
		// the deleted task.
		listViewCache.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除之前提示对话框
	 * 
	 * @param listener
	 */
	final void dialog(DialogInterface.OnClickListener listener) {
		// Shows a confirmation dialog anchored at the bottom of the screen; the caller's listener
		// runs on "确认" and CancelDialogListener on "取消".
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= 14) {
			// On API 14 and above the constructor taking a theme int is used; older versions get
			// the default theme.
			builder = new AlertDialog.Builder(AppContext.currentContext, 3);
		} else {
			builder = new AlertDialog.Builder(AppContext.currentContext);
		}

		builder.setTitle("您确认要删除选中项目?")
				.setPositiveButton("确认", listener)
				.setNegativeButton("取消", new CancelDialogListener(this));

		AlertDialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// On API 14+ the window background is made fully transparent and the area behind is dimmed
		// by half, so only the custom layout set below is visible.
		if (Build.VERSION.SDK_INT >= 14) {
			window.setDimAmount(0.5f);
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
		// Gravity and dim must be set on the window's attributes before show for them to apply to
		// the first display.
		p.gravity = Gravity.BOTTOM;
		window.setAttributes(p);
		// The custom view from DeleteDialogView is set after create and before show, so it appears
		// in the dialog body with the title and buttons.
		dialog.setView(DeleteDialogView.createDialogLayout());

		dialog.show();
	}

	/**
	 * 结束编辑
	 */
	final void finishEdit() {
		// Undoes everything startEdit changed: both flags, the cached rows, the top-bar buttons
		// and the bottom delete bar.
		isEditMode = false;
		isCheckAll = false;
		listViewCache.clear();
		checkAllBtn.setText("编辑");
		backBtn.setVisibility(View.VISIBLE);
		centerTitle.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		editCompleteBtn.setVisibility(View.GONE);
		// Both child lists are walked through one combined copy so every row in either group has
		// its paused flag reset.
		List<TaskEntry> rows = new Vector<TaskEntry>(mDataInComplete);
		rows.addAll(mDataComplete);
		Iterator<TaskEntry> iterator = rows.iterator();
		while (iterator.hasNext()) {
			TaskEntry next = iterator.next();
			if (next != null) {
				// The paused flag marks a row as selected (getDownloadLineLayout checks the box
				// when it is set), so clearing it here drops all selections.
				next.setPaused(false);
			}
		}
		// Rows are redrawn only after the flags are reset, so they come back with action buttons
		// and without check boxes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 填充列表
	 */
	private void generateData() {
		// Every collection is cleared first so repeated calls rebuild the lists instead of
		// appending duplicates.
		finishSet.clear();
		childItems.clear();
		mData.clear();
		mDataComplete.clear();
		mDataInComplete.clear();
		// The argument picks which task list TaskInfoManager returns; the first feeds the
		// downloading group and the second the completed group.
		List downloadingTasks = TaskInfoManager.getInstance().getTasks(2);
		List completeTasks = TaskInfoManager.getInstance().getTasks(3);
		// A header entry with no TaskInfo, advanced one stage, stands for the downloading group in
		// mData.
		TaskEntry downloadingGroup = new TaskEntry(null);

		downloadingGroup.advanceStage();
		mData.add(downloadingGroup);
		if (downloadingTasks != null) {
			Log.d(TAG, "下载中列表长度 :" + downloadingTasks.size());
			Log.d(TAG, "完成列表长度 :" + completeTasks.size());
			Iterator iterator = downloadingTasks.iterator();
			while (iterator.hasNext()) {
				TaskInfo info = (TaskInfo) iterator.next();
				mDataInComplete.add(new TaskEntry(info));
			}
		}
		// Sorting uses TaskEntry's natural ordering; childItems then points at the sorted list
		// itself.
		Collections.sort(mDataInComplete);
		childItems.add(mDataInComplete);
		TaskEntry completeGroup = new TaskEntry();
		completeGroup.advanceStage();
		mData.add(completeGroup);
		if (completeTasks != null) {
			Iterator iterator = completeTasks.iterator();
			while (iterator.hasNext()) {
				TaskInfo info = (TaskInfo) iterator.next();
				mDataComplete.add(new TaskEntry(info));
				// The ids of completed tasks are recorded so deleteSingleTask can drop them again.
				finishSet.add(info.getUniqueId());
			}
		}
		Collections.sort(mDataComplete);
		childItems.add(mDataComplete);

	}

	/**
	 * 获得标题布局
	 * 
	 * @param entry
	 * @param groupPosition
	 * @return
	 */
	final View getDescLineLayout(final TaskEntry entry, int groupPosition) {
		// groupPosition是分组的下标
		RelativeLayout groupLayout = new RelativeLayout(
				AppContext.currentContext);
		// groupPosition decides the label; the entry argument is not used here.
		groupLayout.setClickable(true);
		TextView groupDescLable = new TextView(AppContext.currentContext,
				null, 0);
		groupDescLable.setFocusable(true);
		// The count comes from the child list at call time, e.g. three downloading rows give
		// "下载中(3)".
		if (groupPosition == DOWNLOAD_GROUP_INDEX) {
			groupDescLable.setText(String.format("下载中(%d)", mDataInComplete.size()));
		} else {
			groupDescLable.setText(String.format("已完成(%d)", mDataComplete.size()));
		}
		groupDescLable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The label and the surrounding layout each get their own click listener, so a tap on the
		// text and a tap on the padding around it are handled by different listeners.
		groupDescLable.setOnClickListener(new GroupToggleClickListener(this,
				groupPosition));
		int padding13 = DpUtils.scaleSize(13);
		groupDescLable.setPadding(DpUtils.scaleSize(12),
				padding13, padding13, padding13);
		groupLayout.addView(groupDescLable);
		groupLayout.setBackgroundColor(descLineColor);
		groupLayout
				.setOnClickListener(new ExpandableGroupClickListener(this, groupPosition));
		return groupLayout;
	}

	/**
	 * 获得列表项布局
	 * 
	 * @param entry
	 * @param groupPosition
	 * @param childPosition
	 * @return
	 */
	final View getDownloadLineLayout(final TaskEntry entry,
			int groupPosition, int childPosition) {
		// groupPosition是分组的下标
		Bundle pkgBundle = entry.getTaskInfo().getBundle();
		// getBundle() must not be null here. A null category shows as an empty string, while a
		// null size passes through String.valueOf and prints as "null".
		String type = pkgBundle.getString("package_category");
		String desc = pkgBundle
				.getString("package_desc");
		String size = pkgBundle
				.getString("package_size");

		// Stored in the field for the label below; status 4 in restoreDisplayStatusByTaskState
		// shortens the row's own text alike. The first 10 characters are kept and ".." is always
		// appended: "abcdefghijkl" becomes "abcdefghij..", and "abc" becomes "abc..". A null
		// description gives "".
		appDesc = desc == null ? "" : desc.substring(0, desc.length() > 10 ? 10
				: desc.length()) + "..";
		// Row structure: an outer vertical layout holds a horizontal line (icon, app info, action
		// area) above a separate layout containing the hidden delete button.
		LinearLayout layout = new LinearLayout(AppContext.currentContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout linearLayout = new LinearLayout(
				AppContext.currentContext);
		linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		// Row height, applied to the icon; the info and action columns are centered inside it.
		int height = DpUtils.scaleSize(78);
		ImageView icon = new ImageView(AppContext.currentContext);
		String mIconUrl = entry.getTaskInfo().getIconUrl();

		// The icon loads asynchronously with the shared options; until then the loading image from
		// initImageLoaderOption shows, and a missing or failed URL shows the error image.
		ImageLoader.getInstance().displayImage(mIconUrl, icon, options);
		// The three columns split the row width by weight: icon 0.18, info 0.58, action 0.2, each
		// with a width of 0 so only the weights decide.
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0,
				height);
		iconParams.weight = 0.18f;
		iconParams.gravity = Gravity.CENTER;
		int iconPadding = DpUtils.scaleSize(6);
		icon.setPadding(iconPadding, iconPadding, 0, iconPadding);
		LinearLayout mAppInfoLayout = new LinearLayout(
				AppContext.currentContext);
		LinearLayout.LayoutParams mAppInfoParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		mAppInfoParams.weight = 0.58f;
		mAppInfoParams.gravity = Gravity.CENTER;
		mAppInfoLayout.setOrientation(LinearLayout.VERTICAL);

		TextView name = new TextView(AppContext.currentContext);
		String showName = entry.getTaskInfo().getShowName();
		// Unlike appDesc, names of 10 characters or fewer are left unchanged: "abcdefghijkl"
		// becomes "abcdefghij..", while "abc" stays "abc".
		if (!StringUtil.isEmpty(showName) && showName.length() > 10) {
			showName = showName.substring(0, 10) + "..";
		}
		name.setText(showName);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, TOP_BAR_TEXT_SIZE);
		// 下载进度条布局
		LinearLayout progressLayout = new LinearLayout(
				AppContext.currentContext);
		// The horizontal style gives the bar a progress drawable, which setProgressColours reads
		// for its bounds before replacing it.
		ProgressBar download_process = new ProgressBar(
				AppContext.currentContext, null,
				android.R.attr.progressBarStyleHorizontal);

		TextView downloadDesc = new TextView(AppContext.currentContext);
		// For a category "Game" and size "12.5" this shows "Game   |   12.5 MB "; only states 4
		// and 5 make it visible.
		downloadDesc.setText(String.format("%s   |   %s MB ",
				type == null ? "" : type, String.valueOf(size)));

		
		int padding3 = DpUtils.scaleSize(3);

		downloadDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		downloadDesc.setGravity(Gravity.CENTER_VERTICAL
				| Gravity.LEFT);
		downloadDesc.setTextColor(0xffcccccc);
		downloadDesc.setPadding(0, padding3, 0, padding3);

		// Grey-to-light-grey track, a solid green progress layer and a red-to-white secondary
		// layer, with both progress values starting at 0.
		setProgressColours(download_process, 0xff888888, 0xffcccccc, 0xff66cdaa,
				0xff66cdaa, 0, Color.RED, Color.WHITE, 0);
		RelativeLayout.LayoutParams downloadStateParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The bar is 4 scaled units tall regardless of the FILL_PARENT height given in the
		// constructor.
		downloadStateParams.height = DpUtils.scaleSize(4);
		progressLayout.addView(download_process, downloadStateParams);

		TextView appDescLabel = new TextView(AppContext.currentContext);
		appDescLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		appDescLabel.setTextColor(0xff888888);
		appDescLabel.setText(appDesc);
		int padding8 = DpUtils.scaleSize(8);
		progressLayout
				.setPadding(0, padding8, 0,
						padding8);
		// Hidden by default; restoreDisplayStatusByTaskState shows it for statuses 1, 2 and 3.
		progressLayout.setVisibility(View.GONE);

		mAppInfoLayout.addView(name);
		mAppInfoLayout.addView(downloadDesc);
		mAppInfoLayout.addView(progressLayout);
		mAppInfoLayout.addView(appDescLabel);
		mAppInfoLayout
				.setPadding(
						padding8,
						padding8,
						padding8,
						padding8);
		LinearLayout mOperateLayout = new LinearLayout(
				AppContext.currentContext);
		LinearLayout.LayoutParams mOperateLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		mOperateLayoutParams.weight = 0.2f;
		mOperateLayoutParams.gravity = Gravity.CENTER;

		Button mDownloadBtn = new Button(AppContext.currentContext);
		mDownloadBtn.setPadding(0, 0, 0, 0);

		mDownloadBtn.setGravity(Gravity.CENTER);
		mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, ACTION_BTN_TEXT_SIZE);
		mDownloadBtn.setFocusable(false);
		// Initial state is applied before the listener is attached, so the row already shows the
		// right button and text before the first progress update.
		restoreDisplayStatusByTaskState(mDownloadBtn, downloadDesc,
				download_process, progressLayout, appDescLabel, entry);
		setActionButtonClickListener(mDownloadBtn, entry, appDescLabel,
				progressLayout, downloadSizeMessage, appDesc, downloadDesc,
				download_process);
		// 进度监听
		setDownloadStateListener(mDownloadBtn, downloadDesc, download_process,
				progressLayout, appDescLabel, entry);
		LinearLayout.LayoutParams mDownloadBtnParams = new LinearLayout.LayoutParams(
				DpUtils.scaleSize(ACTION_BTN_WIDTH),
				DpUtils.scaleSize(ACTION_BTN_HEIGHT));
		mDownloadBtnParams.gravity = Gravity.CENTER;
		// The action column is about 20.8% of the screen; what remains beside the button is split
		// into margins. With a 720-wide screen and scaleSize(64) giving 128: 720 × 0.208 = 149.76
		// → 149, spare 21, right margin 10, left margin (int)(10 × 0.8) = 8.
		int spareWidth = (int) (DpUtils.getScreenWidth() * 0.208) - DpUtils
				.scaleSize(ACTION_BTN_WIDTH);
		int marginRight = spareWidth / 2;
		mDownloadBtnParams.setMargins((int) (marginRight * 0.8), 0, marginRight, 0);

		LinearLayout deleteLayout = new LinearLayout(
				AppContext.currentContext);
		// 删除按钮
		Button deleteBtn = new Button(AppContext.currentContext);
		AlphaAnimation animation = null;
		setButtonStyle(deleteBtn, "删除", "#ff000000", -1,
				DrawableFactory.createStateDrawable(360, 25, "#ff000000"));
		LinearLayout.LayoutParams deleteBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 淡入效果。
		animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(ANIMATION_DURATION);
		deleteBtn
				.setOnClickListener(new DeleteChildClickListener(this, groupPosition, childPosition));
		Bitmap bitmapFromAsset = AssetsHelper
				.getBitmapFromAsset("undrawable/ic_delete.png");
		Bitmap scaleBitmap = null;
		// Screens 480 wide or narrower get a 30-unit icon, wider ones a 50-unit icon.
		if (DpUtils.getScreenWidth() <= 480) {
			scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					DpUtils.scaleSize(30),
					DpUtils.scaleSize(30));
		} else {
			scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					DpUtils.scaleSize(50),
					DpUtils.scaleSize(50));
		}
		Drawable drawable = new BitmapDrawable(scaleBitmap);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		deleteBtn.setCompoundDrawables(drawable, null, null, null);

		// Equal left and right padding of half the screen minus 30 scaled units pushes the icon
		// and text toward the centre of the full-width button.
		int left = DpUtils.getScreenWidth() / 2 - DpUtils.scaleSize(30);
		deleteBtn.setPadding(left, DpUtils.scaleSize(8),
				left, DpUtils.scaleSize(8));
		deleteBtn.setVisibility(View.GONE);
		deleteBtn.setGravity(Gravity.CENTER);
		deleteLayout.addView(deleteBtn, deleteBtnParams);

		// 多选模式下,这个Checkbox选项会被选中。
		CheckBox checkBox = new CheckBox(AppContext.currentContext, null, 0);
		checkBox.setFocusable(false);
		checkBox.setClickable(true);
		checkBox.setVisibility(View.GONE);
		checkBox.setBackgroundDrawable(DrawableFactory.createCheckboxDrawable(
				20, 20, "#FFCCCCAA"));
		checkBox.setOnCheckedChangeListener(new ChildCheckedChangeListener(this, groupPosition,
				childPosition));
		LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
				DpUtils.scaleSize(21), DpUtils.scaleSize(21));
		checkBoxParams.setMargins(DpUtils.scaleSize(20), 0,
				DpUtils.scaleSize(38), 0);

		mOperateLayout.addView(mDownloadBtn, mDownloadBtnParams);

		mOperateLayout.addView(checkBox, checkBoxParams);

		linearLayout.addView(icon, iconParams);
		linearLayout.addView(mAppInfoLayout, mAppInfoParams);
		linearLayout.addView(mOperateLayout, mOperateLayoutParams);
		// A tap on the row goes to ChildCheckClickListener with the check box, the hidden delete
		// button and its fade animation.
		linearLayout.setOnClickListener(new ChildCheckClickListener(this, checkBox, groupPosition,
				childPosition, deleteBtn, animation));
		// 为列表设置监听器。
		linearLayout.setOnLongClickListener(new StartEditLongClickListener(this, checkBox));

		Drawable pressedBackground = DrawableFactory.createPressedDrawable("#FFABABAB");
		linearLayout.setBackgroundDrawable(pressedBackground);
		linearLayout.setFocusable(false);
		linearLayout.setAnimation(null);// 清理其他效果。

		layout.addView(linearLayout);
		layout.addView(deleteLayout);
		// The paused flag serves as the selection flag here: a selected row shows a checked box
		// instead of the action button.
		TaskEntry taskEntry = childItems
				.get(groupPosition).get(childPosition);
		if (taskEntry.isPaused()) {
			mDownloadBtn.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
		}
		// Edit mode then overrides the visibility: outside edit mode the action button always
		// returns and the check box hides, even for selected rows.
		if (isEditMode) { // 编辑模式下显示复选框,隐藏操作按钮。
			mDownloadBtn.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
		} else {
			mDownloadBtn.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
		}

		return layout;

	}

	/**
	 * Returns the installed package's launch intent, or null when PackageManager finds none;
	 * restoreDisplayStatusByTaskState uses null to choose "安装" over "打开".
	 */
	final Intent getIntentFromTaskInfo(TaskInfo task) {
		Intent result = null;
		String packageName = task.getPackageName();
		PackageManager packageManager = AppApplication
				.getApplicationContext().getPackageManager();
		result = packageManager.getLaunchIntentForPackage(packageName);
		return result;
	}

	/**
	 * Fills drawableMap with the "topBtn" shape; createAndInitialListView calls it before the
	 * top-bar buttons read that key.
	 */
	private void initCache() {
		DpUtils.scaleSize(60);
		DpUtils.scaleSize(25);
		DpUtils.scaleSize(0);
		drawableMap.put(
				"topBtn",
				DrawableFactory.createShapeDrawable(0, "#ffD15FEE",
						Paint.Style.STROKE));
	}

	/**
	 * Builds the image options once; later calls keep the existing options.
	 */
	private void initImageLoaderOption() {
		if (options == null) {
			Drawable defaultLoading = AssetsHelper
					.getDrawableFromAsset("undrawable/ic_loading.png");
			Drawable icLoadError = AssetsHelper
					.getDrawableFromAsset("undrawable/ic_load_error.png");
			// RGB_565 stores two bytes per pixel instead of four, and icons are cached both in
			// memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultLoading).showImageForEmptyUri(icLoadError)
					.showImageOnFail(icLoadError).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	}

	/**
	 * 根据任务状态同步按钮、进度条和描述的显示
	 */
	final void restoreDisplayStatusByTaskState(Button mDownloadBtn,
			TextView downloadDesc, ProgressBar download_process,
			View progressLayout, TextView appDescLabel,
			TaskEntry entry) {
		// Maps the task state to button label, colours and which of the size line or progress area
		// is visible; the row builder and the progress listener both call it with the same views.
		TaskInfo taskInfo = entry.getTaskInfo();
		switch (taskInfo.getState()) {
		case 1:
			setButtonStyle(mDownloadBtn, "等待", "#ffffa54f", -1,
					DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
							ACTION_BTN_HEIGHT, "#ffffa54f"));
			// The progress ratio is truncated to an int before being set on the bar.
			download_process.setProgress((int) taskInfo.getProgressRatio());
			downloadDesc.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);

			break;
		case 2:
			setButtonStyle(mDownloadBtn, "暂停", "#ffffa54f", Color.WHITE,
					DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
							ACTION_BTN_HEIGHT, "#ffffa54f"));
			// Sizes are divided by 10000, rounded, then divided by 100.0, i.e. shown in millions
			// with two decimals: 12340000 becomes 12.34. The speed is followed by "/S".
			String message = String.format(
					downloadSizeMessage,
					// 转化成保留2位小数。
					String.valueOf(Math.round(entry.getTaskInfo().getDownloadedSize() / 10000) / 100.0),
					String.valueOf(Math.round(entry.getTaskInfo().getFileSize() / 10000) / 100.0),
					entry.getTaskInfo().getSpeed() + "/S");
			appDescLabel.setText(message);
			download_process.setProgress((int) taskInfo.getProgressRatio());
			downloadDesc.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			setButtonStyle(mDownloadBtn, "继续", "#ffffa54f", Color.WHITE,
					DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
							ACTION_BTN_HEIGHT, "#ffffa54f"));
			String pausedMessage = String.format(
					downloadSizeMessage,
					// 转化成保留2位小数。
					String.valueOf(Math.round(entry.getTaskInfo().getDownloadedSize() / 10000) / 100.0),
					String.valueOf(Math.round(entry.getTaskInfo().getFileSize() / 10000) / 100.0),
					"暂停中...");
			appDescLabel.setText(pausedMessage);
			download_process.setProgress((int) taskInfo.getProgressRatio());
			downloadDesc.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			// Finished tasks show "打开" when the package has a launch intent and "安装" otherwise.
			if (getIntentFromTaskInfo(entry.getTaskInfo()) != null) {
				setButtonStyle(mDownloadBtn, "打开", "#ff00B2EE", -1,
						DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
								ACTION_BTN_HEIGHT, "#ff00B2EE"));
			} else {
				setButtonStyle(mDownloadBtn, "安装", "#ff00B2EE", -1,
						DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
								ACTION_BTN_HEIGHT, "#ff00B2EE"));
			}

			downloadDesc.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			String desc = taskInfo.getBundle().getString("package_desc");
			// Same shortening as appDesc: the first 10 characters plus "..", or "" when the bundle
			// has no description.
			appDescLabel.setText(desc == null ? "" : desc.substring(0, Math.min(desc.length(), 10)) + "..");
			break;
		case 5:
			setButtonStyle(mDownloadBtn, "重试", "#ff00B2EE", -1,
					DrawableFactory.createStateDrawable(ACTION_BTN_WIDTH,
							ACTION_BTN_HEIGHT, "#ff00B2EE"));
			downloadDesc.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			// Failed tasks show the text TaskUtils gives for the task's error code instead of the
			// description.
			appDescLabel.setText(TaskUtils.errorMessage(taskInfo.getErrCode()));
			break;
		// Any other state leaves the views exactly as they were.
		default:
			break;
		}
	}

	private void setActionButtonClickListener(final Button button,
			final TaskEntry taskEntry,
			final TextView appDescLabel,
			final View progressLayout,
			final String downloadSizeMessage,
			final String appDesc,
			final TextView downloadDesc,
			final ProgressBar download_process) {
		// Only the task entry reaches the click listener; TaskActionClickListener decides what the
		// button does.
		button.setOnClickListener(new TaskActionClickListener(this, taskEntry));
	}

	private void setButtonStyle(Button button, String label, String color,
			int gravity, Drawable drawable) {
		// 设置所有按钮Drawable 和显示标签。
		try {
			if (button != null) {
				if (!StringUtil.isEmpty(label)) {
					button.setText(label);
				}
				// Values of zero or below leave the gravity unchanged; this covers the -1 passed
				// by most callers and Color.WHITE, which is also -1 as an int.
				if (gravity > 0) {
					button.setGravity(gravity);
				}
				if (!StringUtil.isEmpty(color)) {
					button.setTextColor(Color.parseColor(color));
				}
				if (drawable != null) {
					button.setBackgroundDrawable(drawable);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 将调度器中的进度更新到UI中。
	 * 
	 * @param button
	 * @param description
	 * @param pb
	 * @param progressLayout
	 * @param appDescLabel
	 * @param entry
	 */
	private void setDownloadStateListener(Button button,
			TextView description, ProgressBar pb,
			View progressLayout, TextView appDescLabel,
			final TaskEntry entry) {
		// 在添加listener之前,清除以前残留的listener,防止重复添加
		long recordId = entry.getTaskInfo().getUniqueId();
		// A rebuilt row for the same task first unregisters the listener added for its earlier
		// view from TaskInfoManager.
		if (listenerCache.containsKey(recordId)) {
			TaskListener oldListener = listenerCache
					.get(recordId);
			TaskInfoManager.getInstance();
			TaskInfoManager.removeListener(
					recordId, oldListener);
			listenerCache.remove(oldListener);
		}
		// The new listener holds this row's views, so updates go to the views that are currently
		// on screen.
		TaskProgressListener taskProgressListener = new TaskProgressListener(
				this, appDescLabel, pb, button,
				description, progressLayout, entry, recordId);
		TaskInfoManager.getInstance().addListener(recordId,
				taskProgressListener);
		listenerCache.put(recordId, taskProgressListener);
	}

	private void setProgressColours(ProgressBar progress_bar,
			int backgroundTopColor, int backgroundBottomColor, int progressTopColor, int progressBottomColor,
			int progress, int secondaryTopColor, int secondaryBottomColor, int secondaryProgress) {
		// Replaces the bar's drawable with three rounded gradient layers: track, secondary
		// progress and progress.
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;

		GradientDrawable progress_bg_gradDrawable = new GradientDrawable(
				orientation, new int[] { backgroundTopColor, backgroundBottomColor });
		progress_bg_gradDrawable.setShape(GradientDrawable.RECTANGLE);
		progress_bg_gradDrawable.setCornerRadius(5f);
		ClipDrawable d1 = new ClipDrawable(progress_bg_gradDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// ClipDrawable levels run from 0 to 10000, so level 10000 draws the track at full width.
		d1.setLevel(10000);

		GradientDrawable secondaryGradDrawable = new GradientDrawable(
				orientation, new int[] { secondaryTopColor, secondaryBottomColor });
		secondaryGradDrawable.setShape(GradientDrawable.RECTANGLE);
		secondaryGradDrawable.setCornerRadius(5f);
		ClipDrawable d2 = new ClipDrawable(secondaryGradDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		GradientDrawable progressGradDrawable = new GradientDrawable(
				orientation, new int[] { progressTopColor, progressBottomColor });
		progressGradDrawable.setShape(GradientDrawable.RECTANGLE);
		progressGradDrawable.setCornerRadius(5f);

		ClipDrawable d3 = new ClipDrawable(progressGradDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// Later layers draw on top, so progress covers secondary progress, which covers the track.
		Drawable[] drs = { d1, d2, d3 };
		LayerDrawable progressLayers = new LayerDrawable(drs);
		// ProgressBar finds its layers by these ids; without them it would not clip the progress
		// and secondary layers to the current values.
		progressLayers.setId(0, android.R.id.background);
		progressLayers.setId(1, android.R.id.secondaryProgress);
		progressLayers.setId(2, android.R.id.progress);

		// The old drawable's bounds are copied to the new one so it draws at the right size before
		// the next layout pass.
		Rect localRect = progress_bar.getProgressDrawable().getBounds();
		progress_bar.setProgressDrawable(progressLayers);
		progress_bar.getProgressDrawable().setBounds(localRect);

		// 先设置一个不同的值,保证新的进度值会触发刷新。
		if (progress == 0) {
			progress_bar.setProgress(1);
		} else {
			progress_bar.setProgress(0);
		}
		progress_bar.setProgress(progress);
		// The secondary progress uses the same two-step set as the primary: first a value that
		// differs from secondaryProgress, then secondaryProgress itself.
		if (secondaryProgress == 0) {
			progress_bar.setSecondaryProgress(1);
		} else {
			progress_bar.setSecondaryProgress(0);
		}
		progress_bar.setSecondaryProgress(secondaryProgress);
		progress_bar.invalidate();
	}

	/**
	 * 开始进入编辑状态
	 */
	final void startEdit() {
		// Sets the flag first and clears the row cache so rebuilt rows show check boxes instead of
		// action buttons.
		isEditMode = true;
		listViewCache.clear();
		checkAllBtn.setText("全选");
		// Both groups are expanded so every task is visible while selecting.
		expandableListView.expandGroup(DOWNLOAD_GROUP_INDEX);
		expandableListView.expandGroup(COMPLETE_GROUP_INDEX);
		// The back button and title hide while "完成" shows in the same left part of the header, and
		// the bottom delete bar appears.
		backBtn.setVisibility(View.GONE);
		centerTitle.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);

		editCompleteBtn.setVisibility(View.VISIBLE);
	}

	public View createAndInitialListView(final Activity context) {
		// The context must be set first: every view below and DpUtils.scaleSize depend on it.
		AppContext.currentContext = context;
		DpUtils.setContext(context);
		ServiceClient.getInstance().connect();// 服务挂上。
		// initCache must precede the top-bar setup, which reads drawableMap.get("topBtn").
		initCache();
		// Data is loaded before the adapter is created, so the adapter starts with both groups
		// filled.
		generateData();

		LinearLayout root = new LinearLayout(AppContext.currentContext);
		root.setOrientation(LinearLayout.VERTICAL);

		// /////////////////////////
		// 顶部导航栏
		// /////////////////////////
		topLayout = new LinearLayout(AppContext.currentContext);
		topLayout.setBackgroundColor(topBarColor);
		LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		topLayoutParams.weight = 0.7f;
		// /////////////////////////////////////////////////////////////////
		// 顶部导航条中间的编辑完成按钮.
		// /////////////////////////////////////////////////////////////////
		int topPadding = DpUtils.scaleSize(21);
		editCompleteBtn = new Button(AppContext.currentContext);
		editCompleteBtn.setTextSize(TOP_BAR_TEXT_SIZE);
		// 随着编辑模式的开启和关闭而进行显示
		editCompleteBtn.setVisibility(View.GONE);
		editCompleteBtn.setBackgroundColor(topBarColor);
		editCompleteBtn.setFocusable(false);
		setButtonStyle(editCompleteBtn, "完成", "#000000", Gravity.CENTER,
				drawableMap.get("topBtn"));

		editCompleteBtn.setPadding(topPadding, 0, topPadding,
				DpUtils.scaleSize(1));
		editCompleteBtn.setOnClickListener(new EditModeClickListener(this));

		// /////////////////////////////////////////////////////////////////
		// 中间标题栏
		// /////////////////////////////////////////////////////////////////
		centerTitle = new TextView(AppContext.currentContext);
		RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.CENTER_VERTICAL);
		centerTitle.setText("下载管理");
		centerTitle.setTextSize(17);

		centerTitle.setTextColor(titleBarBlack);

		// 顶部导航条，左中右布局
		RelativeLayout headerLayout = new RelativeLayout(
				AppContext.currentContext);
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		// /////////////////////////////////////////////////////////////////
		// 创建导航条左侧返回按钮
		// /////////////////////////////////////////////////////////////////
		int backBtnWidth = DpUtils.scaleSize(48);

		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				backBtnWidth,
				DpUtils.scaleSize(48));
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams editCompleteParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		editCompleteParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtn = null;
		// If loading or scaling the arrow image throws, the catch below falls back to a text
		// button, so backBtn is never null afterwards.
		try {

			ImageView backImage = new HighlightImageView(
					AppContext.currentContext);

			backImage.setScaleType(ImageView.ScaleType.CENTER);

			Bitmap bitmapFromAsset = AssetsHelper
					.getBitmapFromAsset("undrawable/i_navigation_previous_item.png");

			backImage.setImageDrawable(new BitmapDrawable(
					DrawableFactory.scaleBitmap(bitmapFromAsset,
							DpUtils.getIconSize(), DpUtils.getIconSize())));

			backBtn = backImage;

		} catch (Exception e) {
			backBtn = new Button(AppContext.currentContext);
			((Button) backBtn).setText("<");
		}
		backBtn.setFocusable(false);
		backBtn.setOnClickListener(new CloseClickListener(this));

		// /////////////////////////////////////////////////////////////////
		// 导航条右侧All按钮
		// /////////////////////////////////////////////////////////////////
		checkAllBtn = new Button(AppContext.currentContext);
		checkAllBtn.setBackgroundColor(topBarColor);
		checkAllBtn.setTextSize(TOP_BAR_TEXT_SIZE);
		checkAllBtn.setFocusable(false);
		setButtonStyle(checkAllBtn, "编辑", "#000000",
				Gravity.CENTER, drawableMap.get("topBtn"));

		checkAllBtn.setPadding(topPadding, 0, topPadding,
				DpUtils.scaleSize(1));
		checkAllBtn.setOnClickListener(new CheckAllClickListener(this));

		RelativeLayout.LayoutParams checkAllParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		checkAllParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 对齐父布局垂直居中位置。
		checkAllParams.addRule(RelativeLayout.CENTER_VERTICAL);

		// 导航条左中右布局
		headerLayout.addView(backBtn, backBtnParams);// 添加到上层布局

		headerLayout.addView(editCompleteBtn, editCompleteParams);
		headerLayout.addView(centerTitle, centerLayoutParams);
		headerLayout.addView(checkAllBtn, checkAllParams);
		topLayout.addView(headerLayout, headerLayoutParams);

		// /////////////////////////////////////////////////////////////////
		// 底部操作工具栏
		// /////////////////////////////////////////////////////////////////
		bottomLayout = new LinearLayout(AppContext.currentContext);
		bottomLayout.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		bottomLayoutParams.weight = 0.78f;

		LinearLayout.LayoutParams deleteLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		deleteLayoutParams.gravity = Gravity.CENTER;
		Button deleteSelectedButton = new Button(AppContext.currentContext);
		setButtonStyle(deleteSelectedButton, "删除选中项", "#ffff0000",
				Gravity.CENTER, DrawableFactory.createStateDrawable(
						ACTION_BTN_WIDTH,
						ACTION_BTN_HEIGHT, "#ffff0000"));

		 // 根据屏幕宽度选择删除图标大小和按钮左右内边距。
		 Bitmap bitmapFromAsset = AssetsHelper.getBitmapFromAsset("undrawable/ic_delete_red.png");
		 Bitmap scaleBitmap = null;
		 int delete_left=0;
		 
		 // Icon size and padding depend on screen width: up to 480 → 30-unit icon, padding half
		 // the width minus 53; 481–540 and exactly 768 → 30-unit icon, minus 70; any other width →
		 // 50-unit icon, minus 48. A 1080-wide screen takes the last branch: 540 − scaleSize(48).
		 if (DpUtils.getScreenWidth() <= 480) {
			 scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					 DpUtils.scaleSize(30),
					 DpUtils.scaleSize(30));
			 delete_left =  DpUtils.getScreenWidth() / 2 - DpUtils.scaleSize(53);
		 }else if(DpUtils.getScreenWidth() > 480 && DpUtils.getScreenWidth() <= 540){
			 scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					 DpUtils.scaleSize(30),
					 DpUtils.scaleSize(30));
			 delete_left =  DpUtils.getScreenWidth() / 2 - DpUtils.scaleSize(70);
		 }else if(DpUtils.getScreenWidth() == 768){
			 scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					 DpUtils.scaleSize(30),
					 DpUtils.scaleSize(30));
			 delete_left =  DpUtils.getScreenWidth() / 2 - DpUtils.scaleSize(70);
		 } else {
			 int delete_leftScreen = DpUtils.getScreenWidth() / 2;
			 int delete_leftScreenSize = DpUtils.scaleSize(48);
			 delete_left = delete_leftScreen - delete_leftScreenSize;   
			 scaleBitmap = DrawableFactory.scaleBitmap(bitmapFromAsset,
					 DpUtils.scaleSize(50),
					 DpUtils.scaleSize(50));
		}
		 Drawable deleteIcon = new BitmapDrawable(scaleBitmap);
		 deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(),
		 deleteIcon.getMinimumHeight());
		 deleteSelectedButton.setCompoundDrawables(deleteIcon, null,
		 null, null);
		 
		 // Equal left and right padding centres the icon and label inside the full-width button.
		 deleteSelectedButton.setPadding(delete_left, DpUtils.scaleSize(8),
		 delete_left, DpUtils.scaleSize(8));
		 
		 deleteSelectedButton.setOnClickListener(new DeleteAllClickListener(
		 this));
		
		bottomLayout.addView(deleteSelectedButton, deleteLayoutParams);
		// /////////////////////////////////////////////////////////////////
		// 下载和完成列表布局
		// /////////////////////////////////////////////////////////////////
		listContainerLayout = new LinearLayout(AppContext.currentContext);
		listContainerLayout.setBackgroundColor(Color.WHITE);
		// A width of -1 is the MATCH_PARENT constant.
		LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(
				-1, 0);
		listViewLayoutParams.weight = 8.0f;

		expandableListView = new ExpandableListView(AppContext.currentContext);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		adapter = new DownloadListAdapter(this);
		expandableListView.setAdapter(adapter);
		expandableListView.setFocusable(true);
		//去除默认指示器。以适应编辑模式 
		expandableListView.setGroupIndicator(null);
		// Hidden until startEdit shows it.
		bottomLayout.setVisibility(View.GONE);
		root.addView(topLayout, topLayoutParams);
		listContainerLayout.addView(expandableListView, listViewParams);
		root.addView(listContainerLayout, listViewLayoutParams);
		root.addView(bottomLayout, bottomLayoutParams);
		// Only the downloading group starts expanded.
		expandableListView.expandGroup(DOWNLOAD_GROUP_INDEX);
		// Options are created at the end; rows built after this call pass them to ImageLoader.
		initImageLoaderOption();
		return root;
	}

	/**
	 * Reconnects to the service and redraws the rows; any exception is logged and ignored.
	 */
	public void onResume() {
		try {

			ServiceClient.getInstance().connect();// 服务挂上。
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e(TAG, "Fail in onResume");
		}
	}

	/**
	 * Leaving the screen always exits edit mode and drops all selections.
	 */
	public void onStop() {
		finishEdit();
	}

	public void onDestroy() {
		// The rows' progress listeners are dropped from TaskInfoManager, so no update reaches the
		// views of a closed screen.
		for (Long recordId : listenerCache.keySet()) {
			// Removing entries while iterating keySet is allowed for a ConcurrentHashMap; each
			// removed listener is handed to TaskInfoManager for its id.
			TaskInfoManager.removeListener(recordId, listenerCache.remove(recordId));
		}
	}
}
