/*
 * Loads profile pictures for display. The Picasso-based loaders fetch a URL or Uri asynchronously
 * into an ImageView, crop it to a circle with CircleTransform, and show the profile drawable while
 * loading or on error. The getProfilePic methods instead block on the network and return a Bitmap,
 * so they belong off the main thread. The activity version tries the current Facebook user's
 * picture, then a device Uri, then a bundled placeholder. getFb fetches basic account fields
 * through an asynchronous Graph request.
 */
package co.beltenor.core.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import co.beltenor.core.engine.BeltenorApiManager;
import co.beltenor.gleek.core.R;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SocialProfileManager {
    /**
     * Throws if the session or its user is null; the URL itself may be null or blank, which
     * LoadImageURL handles.
     */
    public static void LoadCurrentUserImageURL(Context context, ImageView imageView, BeltenorApiManager apiManager) {
        LoadImageURL(apiManager.getSession().getUserId().getProfilePicUrl(), context, imageView);
    }

    public static void LoadImageURL(String imgUrl, Context context, final ImageView imageView) {
        Log.e("SocialProfileManager", "LoadImageURL " + imgUrl);
        // Null, empty or whitespace-only URLs fall back to a fixed default image URL.
        if (imgUrl != null && !imgUrl.trim().equals("")) {
            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fit()
                    .transform(new CircleTransform())
                    .into(imageView);
        } else {
            Picasso.with(context)
                    .load("https://res.cloudinary.com/example-cloud-one/image/upload/v1520559497/cxkm1n6sxw4tq4sng1lx.png")
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fit()
                    .transform(new CircleTransform())
                    .into(imageView);
        }
    }

    public static void LoadCircleImageURL(String imgUrl, Context context, final ImageView imageView) {
        Log.e("SocialProfileManager", "LoadImageURL " + imgUrl);
        // Unlike LoadImageURL, nothing is loaded for null or empty input, so the view keeps its
        // current image, and a whitespace-only string is passed to Picasso without being trimmed.
        if (imgUrl != null && !(imgUrl.isEmpty())) {
            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fit()
                    .transform(new CircleTransform())
                    .into(imageView);
        }
    }

    public static void LoadImageURL(Uri imgUrl, Context context, final ImageView imageView) {
        // A null Uri leaves the view unchanged.
        if (imgUrl != null) {
            Picasso.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fit()
                    .transform(new CircleTransform())
                    .into(imageView);
        }
    }

    public static void getFb(AccessToken token, GraphRequest.GraphJSONObjectCallback callback){
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                callback);
        Bundle parameters = new Bundle();
        // Limits the returned JSON to these four fields; the callback runs when the asynchronous
        // request completes.
        parameters.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static Bitmap getFbProfilePic(String userId){
        // Builds the picture URL from the user id and downloads it synchronously; returns null on
        // any IOException.
        return getProfilePic(getFbProfilePicUri2(userId).toString());
    }

    public static Bitmap getProfilePic(String imageUrl){
        Bitmap image = null;
        try {
            URL url = new URL(imageUrl);
            // A malformed URL is also an IOException, so it yields null; decodeStream returns null
            // for data it cannot decode.
            InputStream in = (InputStream) url.getContent();
            image = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static Uri getFbProfilePicUri(String userId) {
        return Uri.parse(String.format("https://graph.facebook.com/%s/picture?type=large", userId));
    }

    public static Uri getFbProfilePicUri2(String userId) {
        // The first placeholder takes the fixed account name and the second takes the user id.
        return Uri.parse(String.format("http://res.cloudinary.com/%s/image/facebook/%s.jpg", "example-cloud-two" , userId));
    }

    public static Bitmap getProfilePic(FragmentActivity activity){
        return getProfilePic(activity, DeviceProfileManager.getInstance().getProfilePic());
    }

    public static Bitmap getProfilePic(FragmentActivity activity, Uri uri) {
        try{
            Bitmap bitmap = null;

            // Fallback order is the Facebook picture when a token exists, then the given Uri, then
            // the bundled placeholder. An IOException from reading the Uri returns null without
            // trying the placeholder.
            if (AccessToken.getCurrentAccessToken() != null) {
                bitmap = SocialProfileManager.getFbProfilePic(AccessToken.getCurrentAccessToken().getUserId());
            }

            if (bitmap == null && uri != null){
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            }

            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.profile_placeholder);
            }
            return bitmap;
        }catch (IOException e){
            Log.e(SocialProfileManager.class.getName(), e.toString());
            return null;
        }
    }

    public static class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centred square: a 200x100 source gives size 100, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when nothing is cut, so the source is
            // recycled only when a new bitmap was made.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            // For size 100, the circle has centre (50, 50) and radius 50, touching all four edges;
            // the corners are left unpainted.
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The shader has already been drawn, so the intermediate square is no longer needed.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
