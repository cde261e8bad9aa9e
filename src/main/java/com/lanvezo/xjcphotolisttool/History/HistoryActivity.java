/*
 * Reloads history records from the database on every resume and shows each as a row with the
 * output file's name, its time and a thumbnail. A tap passes only the row position to the image
 * browser, so both screens must order records alike. A long press passes the record's historyID
 * instead.
 */
package com.lanvezo.xjcphotolisttool.History;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.lanvezo.xjcphotolisttool.Activity.BaseActivity;
import com.lanvezo.xjcphotolisttool.Activity.ToolOCRResultActivity;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBean;
import com.lanvezo.xjcphotolisttool.Bean.HistoryBeanSqlUtil;
import com.lanvezo.xjcphotolisttool.ImgDeving.BrowseImg001;
import com.lanvezo.xjcphotolisttool.R;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 历史记录：最新的在前，点击进入大图浏览，长按进入记录文本
 */
public class HistoryActivity extends BaseActivity {
    TitleBarView mIdTitleBar;
    ListView mIdListview;
    TextView mIdEmpty;
    private List<HistoryBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdListview = findViewById(R.id.id_listview);
        mIdEmpty = findViewById(R.id.id_empty);
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        // The order here is the one BrowseImg001 builds, so a position means the same record there.
        mIdListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryActivity.this, BrowseImg001.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        // true marks the long press as handled, which keeps the tap handler from also opening the
        // browser.
        mIdListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryActivity.this, ToolOCRResultActivity.class);
                // The record comes from mList, the same reversed list the adapter shows, so the
                // position maps to the row that was pressed.
                intent.putExtra("historyID", mList.get(position).getHistoryID());
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up records deleted or added while another
        // screen was on top. searchAll returns the oldest first, so reversing puts the newest at
        // position 0.
        mList = HistoryBeanSqlUtil.getInstance().searchAll();
        Collections.reverse(mList);
        mIdEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        // A fresh adapter each time binds the list view to the newly loaded list.
        mIdListview.setAdapter(new MyAdapter());
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is never reused.
            View view = View.inflate(HistoryActivity.this, R.layout.item_history, null);
            ImageView img = view.findViewById(R.id.img);
            TextView name = view.findViewById(R.id.id_name);
            TextView time = view.findViewById(R.id.id_time);
            HistoryBean bean = mList.get(position);
            name.setText(new File(bean.getImgPathSrc()).getName());
            time.setText(bean.getTime());
            // The signature makes Glide's cache key include the file's modification time. An image
            // rewritten at the same path is therefore loaded again instead of served from the
            // cache. A missing file gives time 0.
            Glide.with(HistoryActivity.this)
                    .load(bean.getImgPathSrc())
                    .apply(new RequestOptions().signature(new ObjectKey(new File(bean.getImgPathSrc()).lastModified())))
                    .into(img);
            return view;
        }
    }
}
