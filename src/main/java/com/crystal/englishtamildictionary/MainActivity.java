/*
 * Shows an English–Tamil word list that holds either the user's favourites or the results of a
 * text search over the dict_content table, and each row can be liked, read aloud or shared.
 * Favourites live in SharedPreferences, one entry per word, and the entry's key and value are both
 * the word's docid. setList rebuilds the shared row list from those keys or from a LIKE query,
 * then tells the adapter to redraw. The static favourite flag picks which list setList builds: the
 * search button sets it, and onPause puts it back to true.
 */
package com.crystal.englishtamildictionary;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.crystal.englishtamildictionary.Ads.CommonAds;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * True makes setList show favourites and false makes it show search results; it is static, so
     * its value carries across instances of this activity.
     */
    public static boolean favourite = true;
    private DrawerLayout drawer_layout;
    SQLiteDatabase db;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    Toolbar toolbar = null;
    ActionBarDrawerToggle drawer_toggle = null;
    ListView listView;
    TextToSpeech tts;
    ListView list;
    /**
     * Backing list shared with the adapter's rows field; setList clears and refills it, and click
     * handlers index into it by the position stored in each view's tag.
     */
    ArrayList<RowModel> arrayListrowmodel;
    RowModelAdapter adapter;
    AudioManager am;
    public EditText etsearch;
    public Button btnsearch;
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        new CommonAds(this);

        toolbar =
                findViewById(R.id.activity_main_toolbar);
        setSupportActionBar(toolbar);

        // When the status is anything other than ERROR, the engine is set to US English; tts is
        // assigned here before init so that later row clicks can queue speech on it.
        tts = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status != TextToSpeech.ERROR) {
                            tts.setLanguage(Locale.US);
                            tts.speak("", TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }
                });
        init();
    }

    @Override
    protected void onPause() {
        // Leaving the screen returns to favourites mode, so the next setList shows liked words
        // rather than the last search.
        favourite = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back starts MenuActivity and finishes this activity instead of relying on the back
        // stack.
        startActivity(new Intent(getBaseContext(), MenuActivity.class));
        finish();
    }

    @SuppressLint("WrongConstant")
    private void init() {
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        drawer_layout =
                findViewById(R.id.activity_main_drawer_layout);
        listView =
                findViewById(R.id.activity_main_listview);
        listView.setOnItemClickListener(this);

        drawer_toggle = new ActionBarDrawerToggle(this, drawer_layout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        // Draws the drawer indicator to match the drawer's current open or closed state.
        drawer_toggle.syncState();

        drawer_layout.setDrawerListener(drawer_toggle);

        // Favourites store: each key and its value are a word's docid.
        sp = getSharedPreferences(
                getResources().getString(R.string.sharedpreference_name),
                Context.MODE_APPEND);
        edit = sp.edit();

        // The named database is created if absent and closed at once; the dictionary itself is
        // then opened through DBHelper and kept in db for every later query.
        db = openOrCreateDatabase(
                getResources().getString(R.string.dummy_db_name),
                SQLiteDatabase.CREATE_IF_NECESSARY, null);
        db.close();
        DBHelper dbh = new DBHelper(this,
                getResources().getString(R.string.db_name));
        db = dbh.openDatabase();

        // An intent carrying a non-blank likedword marks that word as a favourite under its own
        // value and dismisses notification 1.
        if (!getIntent().getStringExtra("likedword").trim().equals("")){
            edit.putString(getIntent().getStringExtra("likedword"),
                    getIntent().getStringExtra("likedword"));
            edit.commit();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }

        arrayListrowmodel = new ArrayList<>();
        // The adapter gets the same list object, so changes setList makes to arrayListrowmodel
        // appear once notifyDataSetChanged runs.
        adapter = new RowModelAdapter(this, R.layout.list_rowmodel, arrayListrowmodel);
        list = findViewById(R.id.actiivty_main_lv_searchlist);
        list.setAdapter(adapter);
        // The adapter serves as both item-click and button listener, so row clicks and
        // search-button clicks all go through RowModelAdapter.
        list.setOnItemClickListener(adapter);

        btnsearch = findViewById(R.id.actiivty_main_btn_search);
        btnsearch.setOnClickListener(adapter);

        etsearch = findViewById(R.id.activity_main_et_search);
        // Moving focus to the button keeps the keyboard from opening on the search field at start.
        etsearch.clearFocus();
        btnsearch.requestFocus();

        // Opening the drawer clears search focus and hides the keyboard so it does not stay over
        // the drawer.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                etsearch.clearFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) drawerView.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        drawerView.getWindowToken(), 0);

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // The first fill uses the current flag, which is true on a fresh start or after onPause.
        setList();
    }

    /**
     * Adapter over the row list that also handles clicks on each row's image, text area and share
     * button, and on the search button.
     */
    class RowModelAdapter extends ArrayAdapter<RowModel>
            implements View.OnClickListener, AdapterView.OnItemClickListener {
        ArrayList<RowModel> rows;
        ImageView image;
        ImageButton share;

        public RowModelAdapter(Context context, int resource, ArrayList<RowModel> rows) {
            // The list is kept in rows instead of being passed to super, so getCount and getView
            // read rows directly.
            super(context, resource);
            this.rows = rows;
        }

        @Override
        public void onClick(View v) {
            etsearch.clearFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    v.getWindowToken(), 0);
            // Rows with id 100000 are the No Favourite or No Search Data placeholders, and clicks
            // on them are ignored; the search button carries no tag, so it passes this check.
            if (v.getTag() != null && arrayListrowmodel.get((Integer) v.getTag()).id.equals("100000")) {
                // placeholder row, nothing to act on
            } else {
                // The favourite image toggles the word's preference entry: if the entry is present
                // it is removed and dislike is shown, and if it is absent it is added and like is
                // shown.
                if (v instanceof AppCompatImageView) {
                    Log.i("click", "image" + v.getTag());
                    if (sp.contains(arrayListrowmodel.get((Integer) v.getTag()).id)) {
                        edit.remove(arrayListrowmodel.get((Integer) v.getTag()).id);
                        edit.commit();
                        ((ImageView) v).setImageResource(R.drawable.dislike);
                    } else {
                        edit.putString(arrayListrowmodel.get((Integer) v.getTag()).id,
                                arrayListrowmodel.get((Integer) v.getTag()).id);
                        edit.commit();
                        ((ImageView) v).setImageResource(R.drawable.like);
                    }
                    // In favourites mode the list is rebuilt at once, so an unliked word
                    // disappears, and if it was the last one the placeholder row appears.
                    if (favourite) {      //check the toggle (for fav true for search false)
                        arrayListrowmodel.clear();
                        setList();
                        adapter.notifyDataSetChanged();
                    }
                } else if (v instanceof LinearLayout) {
                    // Title then definition are queued to speak only when the ringer is in normal
                    // mode; silent or vibrate shows a toast instead.
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        tts.speak(arrayListrowmodel.get((int) v.getTag()).title,
                                TextToSpeech.QUEUE_ADD, null);
                        tts.speak(arrayListrowmodel.get((int) v.getTag()).desc,
                                TextToSpeech.QUEUE_ADD, null);
                    } else {
                        Toast.makeText(MainActivity.this, "Your Phone is Silent or Vibrate.",
                                Toast.LENGTH_LONG).
                                show();
                    }
                    Log.i("click", "linear" + v.getTag());
                } else if (v == btnsearch) {
                    // An empty field switches back to favourites, and any other text, even spaces,
                    // switches to search mode; three spaces trim to nothing, give the pattern %%,
                    // and match every entry.
                    if (etsearch.getText().toString().equals("")) {
                        favourite = true;
                    } else {
                        favourite = false;
                    }
                    setList();
                } else if (v instanceof AppCompatImageButton) {
                    // Shares the word and its definition as plain text through the system chooser,
                    // followed by the web rating link plus this package name.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, "Hey check out this word.\n\n"
                            + arrayListrowmodel.get((int) v.getTag()).title
                            + " = " + arrayListrowmodel.get((int) v.getTag()).desc + ".\n\n"
                            + "I found it on this application.\n"
                            + getResources().getString(R.string.give_rating_web_link)
                            + getPackageName() + ".");
                    startActivity(Intent.createChooser(i, "Share using"));
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking a row only dismisses the keyboard; the actions come from the row's own
            // child views.
            etsearch.clearFocus();
            InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }

        @Override
        public int getCount() {
            // Counts rows, since super was given no list.
            return rows.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so tags and listeners are set again on each bind to point at the
            // current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.list_rowmodel, parent, false);
            }
            image = convertView.findViewById(R.id.list_row_model_image);
            image.setTag(position);
            image.setOnClickListener(this);

            LinearLayout linearLayout =
                    convertView.findViewById(R.id.list_row_model_ll);
            linearLayout.setTag(position);
            linearLayout.setOnClickListener(this);

            TextView title =
                    convertView.findViewById(R.id.list_row_model_title);
            TextView desc = convertView.findViewById(R.id.list_row_model_desc);
            // favourite holds a drawable id, like or dislike, which is shown directly.
            image.setImageResource(rows.get(position).favourite);
            title.setText(rows.get(position).title);
            desc.setText(rows.get(position).desc);
            share = convertView.findViewById(R.id.list_row_model_share);
            share.setTag(position);
            share.setOnClickListener(this);

            // The row view's tag is the string 100000 for placeholders and the RowModel otherwise.
            if (rows.get(position).id.equals("100000")) {
                convertView.setTag("100000");
                Log.i("100000", "true");
            } else {
                convertView.setTag(rows.get(position));
            }

            return convertView;
        }

    }

    /**
     * Rebuilds the row list from favourites or from a search, adds a placeholder row when nothing
     * is found, then refreshes the adapter.
     */
    private void setList() {
        arrayListrowmodel.clear();
        if (favourite) {
            // Every preference key is treated as a docid, and each favourite costs four single-row
            // queries: two for the log line and two for the RowModel.
            Set<String> set = sp.getAll().keySet();
            for (String key : set) {
                Log.d("data", getTitle(key) + " = " + getDesc(key));
                arrayListrowmodel.add(new RowModel(key,
                        getTitle(key), getDesc(key), R.drawable.like));
            }

            if (arrayListrowmodel.size() == 0) {
                arrayListrowmodel.add(new RowModel("100000",
                        "No Favourite", "", R.drawable.dislike));
            }
        } else {
            // Matches the trimmed search text anywhere in c0en and sorts by c0en, so typing app
            // gives the pattern %app%; columns 0, 1 and 2 are read as id, title and definition.
            cursor =
                    db.rawQuery("select * from dict_content where c0en like ? order by c0en",
                            new String[]{"%" + etsearch.getText().toString().trim() + "%"});
            arrayListrowmodel.clear();
            while (cursor.moveToNext()) {
                // A hit already in preferences gets the like icon; any other hit gets dislike.
                if (sp.contains(cursor.getString(0))) {
                    arrayListrowmodel.add(new RowModel(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2), R.drawable.like));
                } else {
                    arrayListrowmodel.add(new RowModel(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2), R.drawable.dislike));
                }
            }
            cursor.close();
            if (arrayListrowmodel.size() == 0) {
                arrayListrowmodel.add(new RowModel("100000",
                        "No Search Data", "", R.drawable.dislike));
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu choice first hides the keyboard.
        etsearch.clearFocus();
        InputMethodManager inputMethodManager =
                (InputMethodManager) btnsearch.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                btnsearch.getWindowToken(), 0);
        switch (item.getItemId()) {
            case R.id.about_us:
                startActivity(new Intent(getApplicationContext(),
                        AboutActivity.class));
                break;
            case R.id.feedback:
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // Address, subject and body are each URI-encoded so that spaces and symbols
                // survive inside the mailto link.
                intent.setData(Uri.parse("mailto:" +
                        Uri.encode(getResources().getString(R.string.email)) +
                        "?subject="
                        + Uri.encode(getResources().getString(R.string.subject)) +
                        "&body="
                        + Uri.encode(getResources().getString(R.string.email_body))));
                startActivity(Intent.createChooser(intent, "Send mail..."));
                break;
            case R.id.give_rating:
                // The store link needs an app that can handle it; if none exists,
                // ActivityNotFoundException falls back to the web link in a browser.
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    getResources().getString(R.string.give_rating_market_link)
                                            + getPackageName()
                            )
                    );
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    getResources().getString(R.string.give_rating_web_link)
                                            + getPackageName()
                            )
                    );
                    startActivity(webIntent);
                }

                break;
            case R.id.more_apps:
                // Same store-then-web fallback as the rating item, without the package name
                // appended.
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    getResources().getString(R.string.more_apps_market_link)
                            )
                    );
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    getResources().getString(R.string.more_apps_web_link)
                            )
                    );
                    startActivity(webIntent);
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // For clicks on listView, the clicked view's tag, as text, is opened with ACTION_VIEW
        // unless that text is empty.
        etsearch.clearFocus();
        if (!view.getTag().toString().equals("")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                            view.getTag().toString()
                    )
            ));
        }
    }

    /**
     * Looks up a word's English headword by docid, reading only the first row.
     */
    private String getTitle(String key) {
        Cursor c = db.rawQuery("select c0en from dict_content where docid=?", new String[]{key});
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return (title);
    }

    /**
     * Looks up a word's definition by docid, reading only the first row.
     */
    private String getDesc(String key) {
        Cursor c = db.rawQuery("select c1definitions from dict_content where docid=?", new String[]{key});
        c.moveToFirst();
        String desc = c.getString(0);
        c.close();
        return (desc);
    }
}
