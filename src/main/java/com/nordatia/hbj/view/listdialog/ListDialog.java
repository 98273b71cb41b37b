/*
 * Shows the given strings as a tappable list in an AlertDialog whose window content is swapped for
 * a custom layout. show() builds the dialog, fills in the title and attaches the adapter. Tapping
 * a row passes that row's index to the registered listener and then closes the dialog.
 */
package com.nordatia.hbj.view.listdialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordatia.hbj.R;
import com.nordatia.hbj.util.Utils;
import com.nordatia.hbj.view.rippleview.RippleView;

@SuppressLint("InflateParams")
public class ListDialog {

	private Context context;
	private LayoutInflater inflater;

	private AlertDialog dlg;

	private String[] data;
	private ListView lv;

	private String title = "";

	public ListDialog(Context context, String[] data) {
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void show() {
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing this flag lets views in the custom layout work with the input method.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// This runs after show() so the custom layout replaces the one the alert installs when
		// first shown.
		window.setContentView(R.layout.listdialog);

		TextView tv = (TextView) window.findViewById(R.id.tv_list_title);
		tv.setText(title);

		lv = (ListView) window.findViewById(R.id.lv_dialog);
		lv.setAdapter(adapter);

		WindowManager.LayoutParams lp = window.getAttributes();
		int height = Utils.getScreen(context, 0);
		// More than five rows caps the height at half of Utils.getScreen(context, 0), so 1920
		// gives 960. Five or fewer rows keep the default size.
		if (data.length > 5) {
			lp.height = height / 2;
			window.setAttributes(lp);
		}
	}

	public void dismiss() {
		// Does nothing if show() was never called.
		if (dlg != null)
			dlg.dismiss();
	}

	/**
	 * Every call inflates a fresh row and ignores convertView. The row count comes from
	 * data.length.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.listdialog_item, null);
			TextView tv = (TextView) v.findViewById(R.id.ld_item);
			tv.setText(data[position]);
			RippleView rl = (RippleView) v.findViewById(R.id.ld_event);
			// the row position is carried in the view id for the click handler
			rl.setId(position);
			rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// A listener must be set before any row is tapped.
					clickListener.onItemClick(view.getId());
					dismiss();
				}
			});
			return v;
		}

		public long getItemId(int position) {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public int getCount() {
			return data.length;
		}
	};

	/**
	 * Read at click time, so it may be set after show().
	 */
	private OnItemClickListener clickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public OnItemClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setTitle(String title) {
		// Only show() reads this, so set it beforehand.
		this.title = title;
	}
}
