// Stands in for the help-desk image library's ZDImageView (an image with a placeholder text or icon, loaded through Glide), written from its callers.
package com.zoho.desk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

public class ZDImageView extends FrameLayout {

    /** Told once per load whether the remote image came through. */
    public interface ZDImageViewListener {
        void onSuccess();
        void onFailed(@Nullable GlideException e);
    }

    private final ImageView imageView;
    private final TextView placeHolderView;
    private ZDImageViewListener listener;
    private GlideUrl glideUrl;
    private String photoUrl;
    private Bitmap bitmap;
    private Uri uri;
    private String signature = "";
    private String placeHolderText;
    private Drawable placeHolderDrawable;
    private Integer placeHolderTintColor;
    private boolean retrieveFromCache = true;
    private boolean zoomable;
    private boolean retainSizeOnZoom;
    private boolean showStaticPlaceholder;
    private Float radius;

    public ZDImageView(Context context) {
        this(context, null);
    }

    public ZDImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        placeHolderView = new TextView(context);
        placeHolderView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(placeHolderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() { return imageView; }

    /** Forgets every source of an earlier binding. */
    public void clear() {
        glideUrl = null;
        photoUrl = null;
        bitmap = null;
        uri = null;
        signature = "";
        placeHolderText = null;
        placeHolderDrawable = null;
        imageView.setImageDrawable(null);
    }

    public void setGlideUrl(@Nullable GlideUrl glideUrl) { this.glideUrl = glideUrl; }
    public void setPhotoUrl(@Nullable String photoUrl) { this.photoUrl = photoUrl; }
    public void setBitmap(@Nullable Bitmap bitmap) { this.bitmap = bitmap; }
    public void setUri(@Nullable Uri uri) { this.uri = uri; }
    public void setSignature(@Nullable String signature) { this.signature = signature == null ? "" : signature; }
    public void setPlaceHolderText(@Nullable String text) { this.placeHolderText = text; }
    public void setPlaceHolderDrawable(@Nullable Drawable drawable) { this.placeHolderDrawable = drawable; }
    public void setPlaceHolderTintColor(@Nullable Integer color) { this.placeHolderTintColor = color; }
    public void setShowStaticPlaceholder(boolean show) { this.showStaticPlaceholder = show; }
    public void setRetrieveFromCache(boolean fromCache) { this.retrieveFromCache = fromCache; }
    public void setZoomable(boolean zoomable) { this.zoomable = zoomable; }
    public boolean isZoomable() { return zoomable; }
    public void setRetainSizeOnZoom(boolean retain) { this.retainSizeOnZoom = retain; }
    public void setImageViewListener(@Nullable ZDImageViewListener listener) { this.listener = listener; }
    public void removeImageViewListener() { this.listener = null; }
    public void setScaleType(ImageView.ScaleType scaleType) { imageView.setScaleType(scaleType); }
    public void setTypeFace(@Nullable Typeface typeface) { placeHolderView.setTypeface(typeface); }
    public void setFontWeight(int weight) { placeHolderView.setTypeface(Typeface.create(placeHolderView.getTypeface(), weight, false)); }
    public void setFontSize(float size) { placeHolderView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size); }
    public void setFontColor(int color) { placeHolderView.setTextColor(color); }

    public void setPlaceHolderImageViewSize(int width, int height) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
    }

    /** Rounds the corners of the view with the given radius (null or 0 leaves them square). */
    public void setRadius(@Nullable Float radius) {
        this.radius = radius;
        cropCornerRadius(radius == null ? 0f : radius);
    }

    public void cropCornerRadius(float cornerRadius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(cornerRadius);
        setBackground(cornerRadius > 0 ? shape : getBackground());
        setClipToOutline(cornerRadius > 0);
    }

    /** Shows the bitmap or uri if set, else loads the URL through Glide, else the placeholder. */
    public void refreshView() {
        if (bitmap != null) {
            showImage();
            imageView.setImageBitmap(bitmap);
        } else if (uri != null) {
            showImage();
            imageView.setImageURI(uri);
        } else if (glideUrl != null || photoUrl != null) {
            showPlaceHolder();
            RequestBuilder<Drawable> request = Glide.with(getContext()).load(glideUrl != null ? glideUrl : photoUrl)
                    .signature(new ObjectKey(signature));
            if (!retrieveFromCache) {
                request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            final ZDImageViewListener current = listener;
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // after Glide's callback: a listener may start a load of its own (refreshView)
                    if (current != null) post(() -> current.onFailed(e));
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showImage();
                    if (current != null) post(current::onSuccess);
                    return false;
                }
            }).into(imageView);
        } else {
            showPlaceHolder();
        }
    }

    private void showImage() {
        imageView.setVisibility(VISIBLE);
        placeHolderView.setVisibility(GONE);
    }

    private void showPlaceHolder() {
        if (placeHolderText != null && !showStaticPlaceholder) {
            placeHolderView.setText(placeHolderText);
            placeHolderView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
        } else {
            placeHolderView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setImageDrawable(placeHolderDrawable);
            if (placeHolderTintColor != null) imageView.setColorFilter(placeHolderTintColor);
        }
    }
}
