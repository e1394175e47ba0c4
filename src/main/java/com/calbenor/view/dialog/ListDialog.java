/*
 * Shows a titled list of strings and reports the tapped row's index to the caller through
 * ListChooseListener, then closes. The constructor inflates the layout, finds the title, close
 * icon and list views, binds the adapter and only then attaches listeners. Taps outside are
 * ignored, so only a row tap or the close icon dismisses it.
 */
package com.calbenor.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenor.R;
import com.calbenor.view.adapter.DialogListAdapter;

import java.util.List;

public class ListDialog extends BaseDialog {

    private View rootView;
    private ListChooseListener mListener;
    private TextView titleTv;
    private ImageView closeIv;
    private ListView mListView;
    private List<String> mList;
    private DialogListAdapter mAdapter;
    private Context mContext;
    private String titleStr;

    /**
     * listener must not be null, because a row tap calls it without a check; list is given to the
     * adapter as it is.
     */
    public ListDialog(Context context, ListChooseListener listener, List<String> list, String title) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.list_choose_layout, null);
        setView(rootView);
        setCanceledOnTouchOutside(false);
        mContext = context;
        mListener = listener;
        mList = list;
        titleStr = title;
        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleTv = (TextView) rootView.findViewById(R.id.dialog_title_tv);
        closeIv = (ImageView) rootView.findViewById(R.id.close_iv);
        mListView = (ListView) rootView.findViewById(R.id.list_view);
    }

    private void initData() {
        titleTv.setText(titleStr);
        mAdapter = new DialogListAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here does not call the listener, so the caller gets no callback when
                // nothing is chosen.
                dismiss();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, with the position counted from the top row,
                // for example 0 for the first string.
                mListener.callBack(position);
                dismiss();
            }
        });
    }

    /**
     * Gets the index of the chosen string in the list passed to the constructor.
     */
    public interface ListChooseListener{
        void callBack(int position);
    }
}
