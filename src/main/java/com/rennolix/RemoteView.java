/*
 * Small activity that the download notification's tap intent opens; it shows the remoteview layout
 * and inflates the remote_view options menu.
 */
package com.rennolix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class RemoteView extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remoteview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.remote_view, menu);
        return true;
    }

}
