/*
 * Lets the user pick images from external storage and returns their absolute paths through a local
 * broadcast. onCreate reads the launch extras, builds the toolbar, grid and listeners, then starts
 * loadImages. loadImages walks storage on a worker thread, sorts the files newest first and posts
 * the paths to the UI thread to fill mImages. ImageAdapter draws mImages and ticks the entries
 * held in mSelected, while grid taps change mSelected and redraw. In single mode the first tap
 * returns at once; in multi mode tapping the toolbar text does, and both paths end in
 * sendSelected.
 */
package com.dalviren.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalviren.you.R;
import com.dalviren.you.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从设备存储中选图片：列出存储里的图片（新的在前），单选时点一张即返回，多选时最多选 allow_count 张、
 * 点"完成"返回。选中的路径以本地广播返回：action 为 select_action，"photos" 为路径列表。
 */
public class ImgFileListActivity extends BaseActivity {

    private GridView vGridView;
    private View vEmpty;
    /**
     * Only receivers registered with LocalBroadcastManager for this action get the result.
     */
    private String mSelectAction;
    /**
     * Cap on selections in multi mode; it is 1 when the extra is absent.
     */
    private int mAllowCount;
    private boolean mIsMultiPhoto;
    /**
     * Absolute paths, newest first, and a grid position is an index here; it is changed only on
     * the UI thread.
     */
    private final List<String> mImages = new ArrayList<>();
    /**
     * Chosen paths in tap order; it is an ArrayList because putStringArrayListExtra requires one.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ImageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_file_list);
        mSelectAction = getIntent().getStringExtra("select_action");
        mAllowCount = getIntent().getIntExtra("allow_count", 1);
        mIsMultiPhoto = getIntent().getBooleanExtra("is_multi_photo", false);
        // initToolBar also sets vMenuText, which setListener uses, so it must run before
        // setListener.
        initToolBar(getString(R.string.select_image), mIsMultiPhoto ? getFinishText() : null, R.color.white);
        initView();
        setListener();
        // Runs last because the worker's result uses mAdapter and vEmpty from initView.
        loadImages();
    }

    @Override
    protected void initView() {
        vGridView = (GridView) findViewById(R.id.grid_view);
        vEmpty = findViewById(R.id.tv_empty);
        mAdapter = new ImageAdapter();
        vGridView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        vGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImages.get(position);
                // Single mode adds the path and returns at once; goBack finishes the activity, but
                // the two lines after this branch still run once.
                if (!mIsMultiPhoto) {
                    mSelected.add(path);
                    sendSelected();
                } else if (mSelected.contains(path)) {
                    mSelected.remove(path);
                } else if (mSelected.size() >= mAllowCount) {
                    showToast(getString(R.string.select_image_max, mAllowCount));
                } else {
                    mSelected.add(path);
                }
                vMenuText.setText(getFinishText());
                mAdapter.notifyDataSetChanged();
            }
        });
        vMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelected();
            }
        });
    }

    private String getFinishText() {
        return getString(R.string.select_image_finish, mSelected.size(), mAllowCount);
    }

    private void sendSelected() {
        Intent intent = new Intent(mSelectAction);
        intent.putStringArrayListExtra("photos", mSelected);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        goBack();
    }

    /**
     * 在后台线程里找出存储中的图片
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> files = new ArrayList<>();
                findImages(Environment.getExternalStorageDirectory(), files);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        // The arguments are swapped to give descending order, so a file modified
                        // at 200 sorts before one modified at 100.
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                });
                // mHandler belongs to the main thread, so mImages and the adapter change only
                // there and never while the grid reads them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (File file : files) {
                            mImages.add(file.getAbsolutePath());
                        }
                        vEmpty.setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * 跳过隐藏目录和应用的私有目录（Android/）
     */
    private void findImages(File dir, List<File> result) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable path or a non-directory, so such folders are
        // skipped without error.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing lets IMG.JPG match and skips both Android and android folders; hidden
            // files with an image extension are still collected.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                if (!name.startsWith(".") && !name.equals("android")) {
                    findImages(file, result);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                result.add(file);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so every view below is reset on each call, not only after
                // inflation.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_file, parent, false);
            }
            String path = mImages.get(position);
            ImageView vImage = (ImageView) convertView.findViewById(R.id.iv_image);
            CheckBox vSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            Glide.with(mContext).load(new File(path)).centerCrop().placeholder(R.drawable.placeholder_image).into(vImage);
            vSelect.setVisibility(mIsMultiPhoto ? View.VISIBLE : View.GONE);
            // The tick comes from mSelected, so a recycled box never keeps another row's state.
            vSelect.setChecked(mSelected.contains(path));
            return convertView;
        }
    }
}
