package com.vallenor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenor.view.R;

/**
 * A popup listing its action items under an anchor button of FilesQueueView; a tap reports the
 * item's position and closes it. The owner (1 files, 2 queues) shows its arrow up while the popup
 * is open and down once it closes.
 */
public class QAQuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final Context mContext;
	private final int mOwner;
	private final PopupWindow mWindow;
	private final ViewGroup mTracks;
	private OnActionItemClickListener mListener;

	public QAQuickAction(Context context, int owner) {
		mContext = context;
		mOwner = owner;
		mTracks = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.action_popup, null);
		mWindow = new PopupWindow(mTracks, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				checkPosition(mOwner == 1 ? 1 : 3);
			}
		});
	}

	public void addActionItem(QAActionItem item) {
		TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.action_item, mTracks, false);
		view.setText(item.getTitle());
		final int pos = mTracks.getChildCount();
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(pos);
				}
				mWindow.dismiss();
			}
		});
		mTracks.addView(view);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor, int xOffset) {
		checkPosition(mOwner == 1 ? 0 : 2);
		mWindow.showAsDropDown(anchor, xOffset, 0);
	}

	private void checkPosition(int position) {
		if (mContext instanceof FilesQueueView) {
			((FilesQueueView) mContext).checkPosition(position);
		}
	}
}
