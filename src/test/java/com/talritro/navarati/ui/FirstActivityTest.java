package com.talritro.navarati.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talritro.navarati.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void launcherStartsWithTheAppNameAsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());

        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();

        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(context.getString(R.string.app_name), title.getText().toString());
    }
}
