/*
 * Shows a scrollable about screen. It loads the information layout, reads the app's version name
 * from the PackageManager, and fills a single TextView with that version, developer contact
 * details, background on the lecturer and a disclaimer.
 */
package zenvodex.androidapp.com.miscellaneousbayans;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/**
 * Holds no state beyond the version string; all the work happens in onCreate.
 */
public class informationContent extends android.support.v7.app.AppCompatActivity {

    /**
     * Filled from the package info in onCreate and left unset if that lookup throws.
     */
    String versionName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        //Finding our view by its id
        TextView tv = (TextView) findViewById(R.id.informationID);
        // ScrollingMovementMethod lets the TextView scroll its own long text without an enclosing
        // ScrollView.
        tv.setMovementMethod(new ScrollingMovementMethod());
        try {
            // Looks up this app's own package with flags 0, so only basic package info such as
            // versionName is requested.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged; the text below is still set with whatever
            // versionName holds.
            e.printStackTrace();
        }
        //Setting Application Version name and the about text
        tv.setText("Version: " + versionName + "\nDeveloper: " + "Alex Morgan" +
                "\nEmail: " + "support@app.example" + "\n\n\n\n" + "About Israr Ahmed:\n" + "\t" + "Israr Ahmed ( 26 April 1932 \u2013 14 April 2010; Msc, MBBS)" +
                " was a prominent Pakistani Islamic theologian, philosopher, and an Islamic scholar followed particularly " +
                "in South Asia as well as by a number of South Asian Muslims in the Middle East, Western Europe, and North America." +
                "\nHe was the founder of the Tanzeem-e-Islami and an offshoot activist of the rightist Jamaat-e-Islami. " +
                "Ahmed wrote and published 60 books on different aspects of Islam and religion, nine of which were translated into English. " +
                "Prior to that, he was a television personality and daily hosted a islamic dars on Peace TV.\n\n" + "Disclaimer:" + "\n" + "We are not affliated with any of the organization within India or outside. This App is created to help Muslims for understanding of Holy Quran in the light of Dr Israr Ahmed speech." +
                "We don't own or claim the content of any lecture speeches given by Dr. Israr Ahmed. " +
                "All rights belong to respective owners. " +
                "For any issue with the contents, please contact us via 'Feedback' option available in the app menu.");

    }

}
