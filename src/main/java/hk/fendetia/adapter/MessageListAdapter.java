/*
 * Adapts a list of Message items to list rows: each row shows the locale-chosen text from
 * LocaleUtil.localeName and, when the message has an image path, an image loaded by Glide from a
 * fixed host. The list passed to the constructor is held directly, so count and items follow any
 * later change the caller makes to it.
 */
package hk.fendetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrenia.R;
import com.bumptech.glide.Glide;

import hk.fendetia.entity.Message;
import hk.fendetia.util.LocaleUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private Context ctx;
    private LayoutInflater inflater;
    private List<Message> messages;



    public MessageListAdapter(Context ctx, List<Message> messages) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay with a message when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        Message msg =  getItem(position);
        if (convertView == null) {
            // Inflating with a null parent means the layout params on the item layout's root are
            // ignored.
            convertView = inflater.inflate(R.layout.item_message, null);
            vh = new ViewHolder();

            vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

            vh.iv_content_bg= (ImageView) convertView.findViewById(R.id.iv_content_bg);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.tv_content.setText(LocaleUtil.localeName(msg));

        // Both branches set visibility because a recycled row may come from a message whose image
        // state differed; an empty path hides the image, and any other path is appended to the
        // host.
        if (msg.getImage().equals("")) {
            vh.iv_content_bg.setVisibility(View.GONE);
        } else {
            vh.iv_content_bg.setVisibility(View.VISIBLE);
            String imgurl="http://appstore.example/"+msg.getImage();
            Glide.with(ctx).load(imgurl)
                    .centerCrop()
                    .crossFade()
                    .into(vh.iv_content_bg);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView tv_content;
        public ImageView iv_content_bg;
    }
}
