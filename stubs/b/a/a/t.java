package b.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the image library that ImageLoader calls as t.a(context).a(url).a(imageView): it
 * hands the loading on to Picasso, which loads http(s), file:// and android.resource://<package>/<id>
 * addresses into the view. An empty address clears the view, as no address does.
 */
public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public Request a(String url) {
        return new Request(url == null || url.trim().isEmpty() ? null : url);
    }

    public class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        public void a(ImageView imageView) {
            picasso.load(url).into(imageView);
        }
    }
}
