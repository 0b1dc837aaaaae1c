/*
 * Renders ESearchMessage items in the conversation list and opens their linked web page when
 * tapped. newView inflates the layout, caches its child views and the default text colors of
 * tev_content in a ViewHolder, and stores the holder as the view tag. bindView reads the holder
 * back, so any view it binds must come from newView. bindView and onItemClick both parse the
 * message extra JSON into ESearchResult.ESearchData with Gson. bindView uses the automatic content
 * and its color, and onItemClick uses the view URL. The context field is set in newView and read
 * by the other two methods.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.ESearchMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.ESearchResult;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

@ProviderTag(messageContent = ESearchMessage.class)
public class ESearchMessageItemProvider extends IContainerItemProvider.MessageProvider<ESearchMessage> {

    /**
     * Captured in newView and read by bindView and onItemClick, so it stays null until newView has
     * run at least once.
     */
    private Context context;

    private class ViewHolder {
        TextView tev_answer_title;
        TextView tev_content;
        TextView tv_detail_msg;
        LinearLayout lel_answer_list;
        LinearLayout lel_answer_item;
        ImageView img_close_hint;
        LinearLayout lel_close_hint;
        /**
         * Original text colors of tev_content, kept so that a recycled view can be reset after a
         * custom color has been applied to it.
         */
        ColorStateList tev_content_colors;
    }


    @Override
    public View newView(Context context, ViewGroup group) {
        this.context=context;
        View view = LayoutInflater.from(context).inflate(R.layout.esearch_message_item, null);
        ViewHolder holder = new ViewHolder();
        holder.tev_answer_title = (TextView) view.findViewById(R.id.tev_answer_title);
        holder.tev_content = (TextView) view.findViewById(R.id.tev_content);
        holder.tv_detail_msg = (TextView) view.findViewById(R.id.tv_detail_msg);
        holder.lel_answer_list = (LinearLayout) view.findViewById(R.id.lel_answer_list);
        holder.lel_answer_item = (LinearLayout) view.findViewById(R.id.lel_answer_item);
        holder.img_close_hint = (ImageView) view.findViewById(R.id.img_close_hint);
        holder.lel_close_hint = (LinearLayout) view.findViewById(R.id.lel_close_hint);
        // Saved before any bind can change the colors, because bindView restores these defaults on
        // every bind.
        holder.tev_content_colors = holder.tev_content.getTextColors();
        // bindView finds the holder through this tag, so a view passed to bindView must have been
        // created here.
        view.setTag(holder);
        return view;
    }


    @Override
    public View bindView(View v, int position, ESearchMessage content, UIMessage msg) {
        ViewHolder holder=(ViewHolder)v.getTag();

        String txt = content.getContent();
        // Empty or null content clears the title, so a recycled view does not keep text from an
        // earlier message.
        if (!TextUtils.isEmpty(txt)) {
            holder.tev_answer_title.setText(txt);
        } else {
            holder.tev_answer_title.setText("");
        }
        // Content text and color are reset first, so a view keeps no automatic content from a
        // previous message when the extra is empty or fails to parse.
        holder.tev_content.setText("");
        holder.tev_content.setTextColor(holder.tev_content_colors);
        holder.tv_detail_msg.setText(LanguageUtil.getText(context,"check_detail"));
        //修改消息背景颜色
        View item_view = (View) holder.tev_answer_title.getParent();

            // The bubble resource is set again on each bind because setMessageViewBackground tints
            // whatever background is current.
            item_view.setBackgroundResource(R.drawable.rc_ic_bubble_left);

        // A null bgcolor makes the helper fall back to the default #ffffff, so every ESearch
        // bubble is tinted white.
        setMessageViewBackground(null,item_view,"#ffffff");

        try {
            if(!TextUtils.isEmpty(content.getExtra())) {
                Gson gson = new Gson();
                // The extra is parsed again on every bind. A malformed extra or a bad color string
                // is caught below and leaves the reset text and default colors in place.
                ESearchResult.ESearchData esearchData = gson.fromJson(content.getExtra(), ESearchResult.ESearchData.class);
                holder.tev_content.setText(esearchData.getAutomaticContent());
                if(!TextUtils.isEmpty(esearchData.getAutomaticContentColor())){
                    // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. An invalid
                    // value throws IllegalArgumentException, which the generic catch below
                    // handles.
                    holder.tev_content.setTextColor(Color.parseColor(esearchData.getAutomaticContentColor()));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public Spannable getContentSummary(ESearchMessage mTextMessage) {
        return null;
    }

    /**
     * Acts only when the extra parses and holds a non-empty view URL. In that case it appends user
     * and question query parameters and opens the page in WebViewActivity. Only
     * JsonSyntaxException is caught here.
     */
    @Override
    public void onItemClick(View view, int position, ESearchMessage content, UIMessage message) {
        try {
            if(!TextUtils.isEmpty(content.getExtra())){
                Gson gson = new Gson();
                ESearchResult.ESearchData esearchData = gson.fromJson(content.getExtra(), ESearchResult.ESearchData.class);
                if (!TextUtils.isEmpty(esearchData.getView())) {
                    String reqType = esearchData.getReqType();;
                    String encyQuestion=null;
                    String encyUserName =null;
                    try {
                        // The question is URL-encoded as UTF-8, and each '+' that URLEncoder
                        // produces for a space becomes %20, so "a b" is sent as "a%20b". Null
                        // content is encoded as the empty string.
                        encyQuestion = URLEncoder.encode(content.getContent() == null ? "" : content.getContent(), "UTF-8").replaceAll("\\+", "%20");
                        encyUserName = URLEncoder.encode(WeaverApplication.config.contacts.userName,"UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    String web_url = esearchData.getView();
                    // Adds a query separator when the URL has none. The parameters all start with
                    // '&', so "/p" becomes "/p?&userId=…", while "/p?x=1" simply gets "&userId=…"
                    // appended.
                    if (!web_url.contains("?")) web_url += "?";
                    // r carries the current time in milliseconds, so each opening builds a
                    // distinct URL.
                    String param =
                            "&userId=" + WeaverApplication.application.getBaseUserId() + "&userName=" + encyUserName + "&question=" + encyQuestion + "&r=" + System.currentTimeMillis()+"&isShowTitle=1";
                    web_url += param;
                    // Passes the server address, the built URL, the question as title, the
                    // conversation target id, the request type and the alert title to
                    // WebViewActivity.
                    WebViewActivity.startActivity(context, WeaverApplication.application.getServerAddress(), web_url, esearchData.getQuestion(),
                            message.getTargetId(), reqType, esearchData.getAlert_title(),true);
                }

            }
        }catch(JsonSyntaxException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position, ESearchMessage content, UIMessage message) {

    }

    /**
     * Tints item_view's current background with bgcolor, or with dfcolor when bgcolor is empty.
     * mutate() keeps the tint from reaching other drawables that share the same constant state.
     * Any exception, such as a null background or an unparsable color, is caught and printed.
     */
    private void setMessageViewBackground(String bgcolor,View item_view,String dfcolor){
        try{
            if(StringUtil.isEmpty(bgcolor)){
                bgcolor = dfcolor;
            }
            Drawable bg = item_view.getBackground().mutate();
            // setBackground is available from API 16, and older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT>=16) {
                item_view.setBackground(tintDrawable(bg, ColorStateList.valueOf(Color.parseColor(bgcolor))));
            }else {
                item_view.setBackgroundDrawable(tintDrawable(bg, ColorStateList.valueOf(Color.parseColor(bgcolor))));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * DrawableCompat.wrap lets setTintList work on older API levels. The returned wrapper must be
     * installed in place of the original drawable for the tint to show.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
