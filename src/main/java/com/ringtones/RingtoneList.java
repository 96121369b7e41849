/*
 * Builds the main screen from the database: the category list comes from DBHelper.getCategories,
 * and choosing a category reloads the ringtone rows. Each row is marked downloaded when MediaStore
 * holds its file. At start the screen also walks the runtime permissions one request at a time,
 * and each granted answer prompts the next request. The menu starts a new CallWS check, or a
 * MultipleFileDownload of the shown rows that are not stored yet.
 */
package com.ringtones;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Util.Utility;
import com.Utility.MultipleFileDownload;
import com.Utility.Utils;
import com.database.DBHelper;
import com.evnelia.adapter.ListViewAdapter;
import com.pojo.RingtoneDetails;
import com.valtelor.process.CallWS;

import java.util.ArrayList;

/**
 * The start: the categories stored by DBHelper above the rows of the chosen one. Opening with no
 * list yet checks for one (CallWS); the menu checks again or downloads the shown category's rows.
 */
public class RingtoneList extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Item ids of the options menu; the tests click the items by these numbers.
     */
    private static final int MENU_CHECK_UPDATES = 1;
    private static final int MENU_DOWNLOAD_ALL = 2;
    DBHelper dbHelper;
    ListView categoryList, ringtoneList;
    ArrayList<String> categories;
    ArrayList<RingtoneDetails> ringtoneItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_list);
        categoryList = findViewById(R.id.category_list);
        ringtoneList = findViewById(R.id.ringtone_list);
        categoryList.setOnItemClickListener(this);
        dbHelper = new DBHelper(this);

        // setNavDrawerItems must run first, because it fills categories, which the emptiness check
        // below reads. With nothing stored the first category is null, and displayView shows no
        // rows.
        setNavDrawerItems();
        displayView(dbHelper.getFirstCategory(), 0);
        requestMissingPermission();
        // Only an empty database starts a check here; otherwise the stored lists are shown without
        // contacting the server.
        if (categories.isEmpty())
            new CallWS(this).execute();
    }

    public void setNavDrawerItems() {
        categories = dbHelper.getCategories();
        // The activated layout lets setItemChecked in displayView highlight the chosen category.
        categoryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, categories));
    }

    /**
     * Shows the rows of category, the one at position in the category list. Rows whose file is
     * already stored are marked downloaded, so they show play.
     */
    public void displayView(String category, int position) {
        ringtoneItems = dbHelper.getRingtones(category);
        // The display name looked up is the id plus the raw file's extension: id 8 with "wind.ogg"
        // is looked up as "8.ogg".
        for (RingtoneDetails ringtone : ringtoneItems)
            ringtone.setDownloaded(Utils.getFileExistanceStatus(this,
                    ringtone.getId() + Utils.getExt(ringtone.getRawfileName())));
        ringtoneList.setAdapter(new ListViewAdapter(this, ringtoneItems));
        // position must be the category's index in categories, the same list the adapter shows.
        categoryList.setItemChecked(position, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        displayView(categories.get(position), position);
    }

    /**
     * Asks for the first permission of GetPermissionList() that is missing; each grant asks for the
     * next one. An empty answer (a cancelled request) asks for none.
     */
    private void requestMissingPermission() {
        String[] permissions = Utility.Instance().GetPermissionList();
        // Permissions and request codes are parallel arrays: the code for permissions[i] is
        // Get_PERMISSION_REQUEST_CODE()[i], so INTERNET first gives 101.
        for (int i = 0; i < permissions.length; i++) {
            if (!Utility.Instance().HasRuntimePermission(this, permissions[i])) {
                Utility.Instance().RequestRuntimePermission(this, permissions[i],
                        Utility.Instance().Get_PERMISSION_REQUEST_CODE()[i]);
                // Returning after one request keeps only one request open;
                // onRequestPermissionsResult continues the walk.
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // The first refusal stops the walk; the rationale handling gets the refused
                // permission and its request code.
                Utility.Instance().ShowRequestPermissionRationale(this, permissions[i], requestCode);
                return;
            }
        }
        if (grantResults.length > 0)
            requestMissingPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CHECK_UPDATES, Menu.NONE, "Check for Updates");
        menu.add(Menu.NONE, MENU_DOWNLOAD_ALL, Menu.NONE, "Download All");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CHECK_UPDATES) {
            new CallWS(this).execute();
            return true;
        } else if (item.getItemId() == MENU_DOWNLOAD_ALL) {
            ArrayList<RingtoneDetails> notStored = new ArrayList<RingtoneDetails>();
            // Only rows of the shown category whose file is not stored are downloaded: with row 0
            // of two rows stored, one file is fetched.
            for (RingtoneDetails ringtone : ringtoneItems)
                if (!ringtone.isDownloaded())
                    notStored.add(ringtone);
            new MultipleFileDownload(this, notStored).execute();
            return true;
        }
        // Items this method does not handle go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
