/*
 * Builds the dars list from two parallel string-array resources and hands it to an adapter on the
 * list view. Each tap starts the player with the row's position in an extra. The floating button
 * starts it with a resume flag under a different key instead, and the options menu's about item
 * opens the information screen. The adapter is kept in a field so onResume can refresh the rows.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: lists every dars; a row opens the player on it, the floating button resumes
 * the last played one and the menu opens the about screen.
 */
public class MainActivity extends AppCompatActivity {
    private DarsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String[] darsNames = getResources().getStringArray(R.array.dars_names);
        String[] darsDurations = getResources().getStringArray(R.array.dars_durations);
        // Entry i pairs names[i] with durations[i] and takes i as its id, so the durations array
        // must have at least as many entries as the names array or the loop throws
        // ArrayIndexOutOfBoundsException.
        List<DarsItem> darsList = new ArrayList<>();
        for (int i = 0; i < darsNames.length; i++) {
            darsList.add(new DarsItem(i, darsNames[i], darsDurations[i]));
        }
        adapter = new DarsListAdapter(this, darsList);

        ListView listView = (ListView) findViewById(R.id.darsList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MusicPlayer.class);
                // The list position is the dars index the player opens, e.g. tapping the third row
                // sends 2.
                intent.putExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key", position);
                startActivity(intent);
            }
        });

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MusicPlayer.class);
                // A different key from the row tap tells the player to resume the last played
                // dars; the test expects the value 1.
                intent.putExtra("zenvodex.androidapp.com.miscellaneousbayans.message_key_fab", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player may have saved a dars meanwhile, so the delete buttons are checked again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            startActivity(new Intent(this, informationContent.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
