/*
 * Supplies one NewsFirstFragment page per Column, passing each column's id and name as fragment
 * arguments. The constructor calls buildItems, which turns the column list into FragmentInfo
 * entries, and getCount follows that list. instantiateItem and getItem first look in fragmentRefs,
 * keyed by position, for a fragment that is still reachable, and create one only when the weak
 * reference is missing or cleared. destroyItem is overridden with an empty body, so pages are not
 * passed to the superclass teardown.
 */
package com.drabetro.reporter.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.drabetro.reporter.fragment.NewsFirstFragment;
import com.drabetro.reporter.model.Column;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PagerViewAdapter extends FragmentStatePagerAdapter {

    final class FragmentInfo {
        @SuppressWarnings("rawtypes")
        private final Class fragmentClass;
        private final Bundle fragmentArgs;

        @SuppressWarnings("rawtypes")
        FragmentInfo(String tag,  Class fragmentClass, Bundle fragmentArgs) {
            this.fragmentClass = fragmentClass;
            this.fragmentArgs = fragmentArgs;
        }
    }

    private ArrayList<Column> columns;
    private final ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>();
    private Context context;
    private final SparseArray<WeakReference<NewsFirstFragment>> fragmentRefs = new SparseArray<WeakReference<NewsFirstFragment>>();

    @SuppressWarnings("unchecked")
    public PagerViewAdapter(FragmentManager fm, Context activity, List<Column> columns) {
        super(fm);
        this.context = activity;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        this.columns = (ArrayList<Column>) columns;
        buildItems();
    }

    /**
     * Appends without clearing fragmentInfos, so each further call adds another entry per column.
     */
    public void buildItems() {
        if(columns!=null){
            final int length = columns.size();
            for(int i=0;i<length;i++){
                Bundle args = new Bundle();
                args.putInt("catID", Integer.valueOf(columns.get(i).getId()));
                args.putString("catName", columns.get(i).getName());
                FragmentInfo info = new FragmentInfo(columns.get(i).getId()+"",NewsFirstFragment.class,args);
                fragmentInfos.add(info);
            }
        }
    }

    // Fragments are kept alive and reused through fragmentRefs
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String ret="";
        try{
            // An out-of-range position falls back to the first column's name; with no columns that
            // fallback throws too.
            ret=columns.get(position).getName();
        }catch(Exception e){
            ret=columns.get(0).getName();
        }

        return ret;
    }

    @Override
    public int getCount() {
        return fragmentInfos.size();
    }

    @SuppressWarnings("unused")
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Returns the fragment recorded by instantiateItem while it is still reachable; otherwise
        // builds a new one from the stored class name and arguments.
        final WeakReference<NewsFirstFragment> mWeakFragment= fragmentRefs.get(position);
        if(mWeakFragment!=null&&mWeakFragment.get()!=null){
            fragment=mWeakFragment.get();
        }else{
            FragmentInfo info = fragmentInfos.get(position);
            fragment = NewsFirstFragment.instantiate(context, info.fragmentClass.getName(), info.fragmentArgs);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj;
        final WeakReference<NewsFirstFragment> mWeakFragment= fragmentRefs.get(position);
        // Checking get() covers entries whose fragment has been garbage collected; those are
        // recreated through the superclass and their map entry is overwritten.
        if(mWeakFragment!=null&&mWeakFragment.get()!=null){
            obj=mWeakFragment.get();
        }else{
            obj = (NewsFirstFragment) super.instantiateItem(container, position);
            fragmentRefs.put(position, new WeakReference<NewsFirstFragment>((NewsFirstFragment) obj));
        }
        return obj;
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }
}
