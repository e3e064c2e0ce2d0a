/*
 * Binds Apk entries to grid cells of the TV framework's TvBaseAdapter, showing title, icon,
 * developer and a corner flag. The flag compares the server's version_code with the locally
 * installed version through Utils, and falls back to the server label for apps that are not
 * installed. Icons load through the RequestManager given by the caller, and the list passed in is
 * held directly, so addItem, clear and flush change what getCount and getView see; none of them
 * refreshes the view by itself.
 */
package hk.fendetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrenia.R;
import com.bumptech.glide.RequestManager;

import hk.fendetia.entity.Apk;
import hk.fendetia.util.LocaleUtil;
import hk.fendetia.util.Utils;

import java.util.List;

import reco.frame.tv.view.component.TvBaseAdapter;

/**
 * 描述：应用列表适配器（GridView方式）
 */

public class TvGridAdapter extends TvBaseAdapter {
    private Context ctx;
    private LayoutInflater inflater;
    private List<Apk> appList;
    /**
     * Supplied by the caller, so image loads follow that caller's Glide lifecycle.
     */
    private RequestManager glide;


    public TvGridAdapter(Context ctx, List<Apk> appList,RequestManager glide) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.appList = appList;
        this.glide=glide;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Apk getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid,parent,false);
            vh = new ViewHolder();
            vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            vh.tv_developer = (TextView) convertView.findViewById(R.id.tv_developer);
            vh.tiv_icon = (ImageView) convertView.findViewById(R.id.tiv_icon);
            vh.tiv_flag = (ImageView) convertView.findViewById(R.id.tiv_flag);
            vh.rl_container= (RelativeLayout) convertView.findViewById(R.id.rl_container);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Apk app = appList.get(position);
        // One logo path marks the download entry, which gets its own background and up to three
        // title lines; every other cell is reset to one line and the normal background, which
        // matters for recycled cells.
        if(app.getLogo().equals("uploads/images/ic_onekey_download.png")){
            vh.rl_container.setBackgroundResource(R.drawable.bg_app_download_item);
            vh.tv_title.setMaxLines(3);
        }else{
            vh.tv_title.setMaxLines(1);
            vh.rl_container.setBackgroundResource(R.drawable.bg_app_item);
        }


        vh.tv_title.setText(LocaleUtil.localeName(app));

        String imgurl="http://appstore.example/"+app.getLogo();

        glide.load(imgurl)
                .centerCrop()
                .crossFade()
                .into(vh.tiv_icon);
        String packageName = app.getPackage_name();
        // A missing or non-numeric version_code leaves 0, so such an app shows the installed flag
        // rather than the update flag whenever the installed version is 0 or more.
        int version_code = 0;
        try {
            version_code = Integer.parseInt(app.getVersion_code());
        } catch (NumberFormatException e) {
        }

        // Installed apps show the update or installed flag. The server label applies only to apps
        // that are not installed. A recycled row may hold a hidden flag, so it is shown first.
        vh.tiv_flag.setVisibility(View.VISIBLE);
        // Example: server version_code "12" with installed version 10 gives 12 > 10 and the update
        // flag; "10" with installed 10 gives the installed flag.
        if (Utils.isAppInstalled(ctx,packageName)) {
            if (version_code > Utils.getVersion(ctx,packageName)) {
                vh.tiv_flag.setImageResource(R.drawable.app_update);
            } else {
                vh.tiv_flag.setImageResource(R.drawable.app_installed);
            }
        } else {
            // Labels 1, 2 and 3 pick the recommend, beta and mouse images; any other value hides
            // the flag with INVISIBLE, so the cell keeps its layout.
            switch (app.getLabel()) {
                case 1:
                    vh.tiv_flag.setImageResource(R.drawable.recommend);
                    break;
                case 2:
                    vh.tiv_flag.setImageResource(R.drawable.beta);
                    break;
                case 3:
                    vh.tiv_flag.setImageResource(R.drawable.mouse);
                    break;
                default:
                    vh.tiv_flag.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // The developer line appears only for a non-empty name and is prefixed with the developer
        // string resource.
        if (!TextUtils.isEmpty(app.getDeveloper())) {
            vh.tv_developer.setText(ctx.getResources().getString(R.string.developer) + app.getDeveloper());
            vh.tv_developer.setVisibility(View.VISIBLE);
        } else {
            vh.tv_developer.setVisibility(View.GONE);
        }
        return convertView;
    }


    public void addItem(Apk temp_app) {
        appList.add(temp_app);
    }

    public void clear() {
        appList.clear();
    }

    /**
     * Replaces the list reference instead of copying it, so later addItem and clear act on the
     * list passed here.
     */
    public void flush(List<Apk> temp_apps) {
        appList = temp_apps;
    }

    static class ViewHolder {
        TextView tv_title;
        TextView tv_developer;
        ImageView tiv_icon;
        ImageView tiv_flag;
        RelativeLayout rl_container;
    }
}
