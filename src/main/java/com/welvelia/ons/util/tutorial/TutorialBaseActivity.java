package com.welvelia.ons.util.tutorial;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of tutorial pages with a Next button; the button on the last page reads Done and calls
 * onTutorialFinished().
 */
public abstract class TutorialBaseActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public Button nextButton;
    protected final List<TutorialPage> pages = new ArrayList<>();

    public abstract void onTutorialFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        viewPager = new ViewPager(this);
        viewPager.setId(View.generateViewId());
        root.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setText("Next");
        nextButton.setOnClickListener(v -> {
            int next = viewPager.getCurrentItem() + 1;
            if (next >= pages.size()) {
                onTutorialFinished();
            } else {
                viewPager.setCurrentItem(next);
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        root.addView(nextButton, buttonParams);
        setContentView(root);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton();
            }
        });
    }

    public void setUpTutorial(List<TutorialPage> items) {
        pages.clear();
        pages.addAll(items);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = createPage(pages.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        updateButton();
    }

    private void updateButton() {
        nextButton.setText(viewPager.getCurrentItem() >= pages.size() - 1 ? "Done" : "Next");
    }

    protected View createPage(TutorialPage page) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        if (page.drawableRes != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(page.drawableRes);
            int size = (int) (96 * getResources().getDisplayMetrics().density);
            layout.addView(image, new LinearLayout.LayoutParams(size, size));
        }
        TextView title = new TextView(this);
        title.setText(page.title);
        title.setTextSize(24);
        layout.addView(title);
        TextView description = new TextView(this);
        description.setText(page.description);
        description.setTextSize(16);
        layout.addView(description);
        return layout;
    }
}
