package com.cytario.ir.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityMenu;

/**
 * The right-hand side menu of the ir screens. It lists the screens that nothing else opens: the
 * TellUs main menu, Login, Feedback and Language. A tap closes the drawer and starts the screen.
 */
public class RightDrawer {

    /**
     * Display order; the click listener looks the screen up by the same position in SCREENS.
     */
    private static final String[] TITLES = new String[]{"TellUs Main Menu", "Login", "Feedback", "Language"};
    private static final Class<?>[] SCREENS = new Class<?>[]{ActivityMenu.class, IRActivityLogin.class, ActivityFeedBack.class, ActivityLanguage.class};

    private Activity activity;
    private Context context;
    private int rowResource;
    private RelativeLayout relativeLayoutRightDrawer;
    private ListView listViewRightDrawer;
    private DrawerLayout drawer;

    public RightDrawer(Activity activity, Context context, int rowResource, RelativeLayout relativeLayoutRightDrawer,
                       ListView listViewRightDrawer, DrawerLayout drawer) {
        this.activity = activity;
        this.context = context;
        this.rowResource = rowResource;
        this.relativeLayoutRightDrawer = relativeLayoutRightDrawer;
        this.listViewRightDrawer = listViewRightDrawer;
        this.drawer = drawer;
    }

    /**
     * Fills the drawer's list, one row per title, and opens the tapped screen.
     */
    public void displayMenuList() {
        listViewRightDrawer.setAdapter(new ArrayAdapter<String>(context, rowResource, R.id.textViewBig, TITLES));
        listViewRightDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(relativeLayoutRightDrawer);
                activity.startActivity(new Intent(activity, SCREENS[position]));
            }
        });
    }
}
