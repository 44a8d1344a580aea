/*
 * Lets the user browse the device file system from the root directory and pick one file, returning
 * its path to the caller. showFileDir rebuilds fileList for one directory, and the inner Adapter
 * renders that same list through getItems. onItemClick either descends into a readable directory
 * and refreshes the list, or finishes with RESULT_OK and a "path" extra.
 */
package com.obmevo.palmhealth.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevo.framework.widget.BaseAdapter;
import com.obmevo.palmhealth.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HealthEducationSelectFileActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    /**
     * Rows for the directory being shown. showFileDir replaces the whole list, and the adapter
     * reads the field itself, so it always sees the current list.
     */
    private ArrayList<Item> fileList = null;
    private Adapter adapter ;
    private final static String ROOT_PATH="/";

    @Override
    protected int getLayout() {
        return R.layout.common_list;
    }

    @Override
    protected void initView() {
        super.initView();
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        super.initData();
        showFileDir(ROOT_PATH);
        // The adapter is created after the first showFileDir call, so getItems already returns the
        // root listing.
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }


    /**
     * 显示指定目录里的文件(不过滤隐藏档)
     */
    private void showFileDir(String path)
    {
        fileList = new ArrayList< Item>();
        File file = new File(path);
        File[] files = file.listFiles();
        setTitle(path);

        // Outside the root, the first two rows are a jump back to "/" and a ".." row pointing at
        // the parent path.
        if(!ROOT_PATH.equals(path)) //不是根目录
        {
            Item froot = new Item();
            froot.fileName = ROOT_PATH;
            froot.filePath = ROOT_PATH;
            fileList.add(froot);
            Item fup = new Item();
            fup.fileName = "..";
            fup.filePath = file.getParent();
            fileList.add(fup);
        }
        // listFiles returns null for a path it cannot list, and then only the navigation rows
        // remain.
        if(files != null)
        for(File f : files)
        {
            Item temp = new Item();
            temp.fileName = f.getName();
            temp.filePath = f.getPath();
            fileList.add(temp);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String path = fileList.get(position).filePath;
        File file = new File(path);
        // Clicks on rows whose path is missing or unreadable are ignored.
        if(file.exists()&&file.canRead())
        {
            if(file.isDirectory())   //点击的是文件夹
            {
                showFileDir(path);
                adapter.notifyDataSetChanged();
            }
            else //点击的是文件，返回其路径
            {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }


    class Adapter extends BaseAdapter<Item>
    {

        @Override
        protected View getLayout(int viewtype, int position) {
            return inflate(R.layout.item_education_select_file);
        }

        @Override
        public List<Item> getItems() {
            return fileList;
        }

        @Override
        protected void initView(int position, int viewType, View v, ViewGroup parent, Item item) {
            TextView tv_name = (TextView) v.findViewById(R.id.file_name);
            TextView tv_path = (TextView) v.findViewById(R.id.file_path);
            ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_file_type);

            tv_name.setText(item.fileName);
            tv_path.setText(item.filePath);

            //排除路径是无法打开的文件或目录
            String path = fileList.get(position).filePath;
            File file = new File(path);
            // Missing or unreadable paths get no icon assigned.
            if(file.exists()&&file.canRead()) {
                if(file.isDirectory()){
                    iv_icon.setImageResource(R.drawable.health_education_detail_temp_dir);
                }else{
                    iv_icon.setImageResource(R.drawable.health_education_detail_select_file);
                }
            }

        }
    }
    class Item{
        String fileName;
        String filePath;
    }
}
