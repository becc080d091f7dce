package app.ramadan.core;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that carry a banner. loadBanner() is a plain stand-in for an ad banner: no ad
 * service is called, the banner text is shown in the banner container.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getBannerContainerId();

    public abstract String getBannerText();

    public void loadBanner() {
        ViewGroup container = findViewById(getBannerContainerId());
        TextView banner = new TextView(this);
        banner.setText(getBannerText());
        container.addView(banner);
    }
}
