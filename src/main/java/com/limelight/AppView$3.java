package com.limelight;

import android.view.View;
import android.widget.AdapterView;

/** The app grid's click listener: a tap opens the stream of that app. Also resumes updates (case 3). */
public final class AppView$3 implements AdapterView.OnItemClickListener {
    public final AppView this$0;

    public AppView$3(AppView appView) {
        this.this$0 = appView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this$0.startActivity(AppView.gameIntent(this$0, this$0.host, this$0.apps.get(position)));
    }
}
