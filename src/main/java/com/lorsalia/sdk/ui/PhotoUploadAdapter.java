/*
 * Binds a list of PhotoUploadBean entries to rows inflated from qys_item_photo_upload. Each row
 * shows a reduced thumbnail of the bean's file, a progress overlay, and a normal or failed look
 * chosen by the bean's status. The list is held by reference, so its owner edits it and then
 * notifies the adapter. Click handlers are attached on every bind and forward to an optional
 * listener that is read only when a click happens, so it can be set or cleared at any time.
 */
package com.lorsalia.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.BitmapUtils;
import com.lorsalia.sdk.wedgit.ProgressImageView;

import java.util.List;

public class PhotoUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned without copying, so getItemCount and binding see the owner's later changes once a
     * notify call triggers a rebind.
     */
    private List<PhotoUploadBean> dataList;
    private Context mContext;
    /**
     * May be null; both click handlers check it at click time, so rows already on screen pick up a
     * listener set later.
     */
    private OnItemClickListener onItemClickListener;


    public PhotoUploadAdapter(Context mContext, List<PhotoUploadBean> dataList) {
        this.dataList = dataList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.qys_item_photo_upload, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final PhotoUploadBean uploadBean = dataList.get(position);
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;


        // Decodes the file again on every bind, with no caching, passing 200 and 300 as the size
        // arguments to BitmapUtils.
        Bitmap bitmap = BitmapUtils.getSmallBitmap(uploadBean.getFilePath(), 200, 300);
        photoHolder.itemIvPhoto.setImageBitmap(bitmap);
        photoHolder.progressImageView.setProgress(uploadBean.getUploadProgress());

        //状态问题
        switch (uploadBean.getStatus()) {
            // Every case sets the background, the progress visibility and both failure texts,
            // because a recycled holder keeps whatever the previous row left on those views.
            case UPLOADING:

                photoHolder.itemRelHolder.setBackgroundResource(R.drawable.shape_photo_bg_normal);
                photoHolder.progressImageView.setVisibility(View.VISIBLE);
                photoHolder.itemTvUploadFaild.setVisibility(View.GONE);
                photoHolder.itemTvReupload.setVisibility(View.GONE);
                photoHolder.progressImageView.setProgress(uploadBean.getUploadProgress());
                break;
            case SUCCESS:

                photoHolder.itemRelHolder.setBackgroundResource(R.drawable.shape_photo_bg_normal);
                photoHolder.progressImageView.setVisibility(View.GONE);
                photoHolder.itemTvUploadFaild.setVisibility(View.GONE);
                photoHolder.itemTvReupload.setVisibility(View.GONE);
                break;
            case FAILD:

                // Only the failed state shows the red background and the reupload text, so a
                // reload click can only come from a failed row.
                photoHolder.itemRelHolder.setBackgroundResource(R.drawable.shape_photo_bg_red);
                photoHolder.progressImageView.setVisibility(View.GONE);
                photoHolder.itemTvUploadFaild.setVisibility(View.VISIBLE);
                photoHolder.itemTvReupload.setVisibility(View.VISIBLE);
                break;
        }

        // A new listener replaces the old one on each bind, so a recycled view reports the
        // position and bean of its latest bind.
        photoHolder.itemTvReupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onReloadClick(position, uploadBean);
                }
            }
        });

        // The whole holder layout reports detail clicks in every state, including uploading and
        // successful rows.
        photoHolder.itemRelHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDetailClick(position, uploadBean);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Looks up the row's subviews once per inflated view, so binding does not repeat findViewById.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemRelHolder;//背景颜色,点击事件,在此layout中

        private ProgressImageView progressImageView;
        private TextView itemTvUploadFaild;
        private TextView itemTvReupload;

        private ImageView itemIvPhoto;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            itemRelHolder = (RelativeLayout) itemView.findViewById(R.id.item_rel_holder);
            itemTvReupload = (TextView) itemView.findViewById(R.id.item_tv_reupload);
            itemTvUploadFaild = (TextView) itemView.findViewById(R.id.item_tv_upload_faild);
            progressImageView = (ProgressImageView) itemView.findViewById(R.id.item_progress);
            itemIvPhoto = (ImageView) itemView.findViewById(R.id.item_iv_photo);
        }
    }


    /**
     * Both callbacks receive the bound position and the bean itself, so a caller can change the
     * bean and then refresh the list.
     */
    public interface OnItemClickListener {
        void onReloadClick(final int position, final PhotoUploadBean uploadBean);

        void onDetailClick(final int position, final PhotoUploadBean uploadBean);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
