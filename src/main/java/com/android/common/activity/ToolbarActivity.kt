/*
 * Installs an optional R.id.toolbar view as the action bar and inflates the menu resource the
 * subclass returns, unless that resource is -1. The home button is routed to onBackPressed. Each
 * onPrepareOptionsMenu call stores the Menu, so setItemTitle can retitle items later, and hooks a
 * menu_refresh item to toolbarRefresh.
 */
package com.android.common.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.android.common.R

abstract class ToolbarActivity : BaseActivity() {
    private var toolbar: Toolbar? = null
    protected var menu: Menu? = null

    override fun initData(savedInstanceState: Bundle?) {
        // This runs inside BaseActivity.onCreate, so the content view must already be set;
        // otherwise the lookup returns null and no action bar is installed.
        toolbar = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val menuBuilder = toolbar!!.menu as MenuBuilder
            menuBuilder.setOptionalIconsVisible(true)
        }
        // This is called even without a toolbar, and setToolbarHomeIcon then does nothing because
        // supportActionBar is null.
        setToolbarHomeIcon(R.drawable.ic_arrow_back)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (getToolbarMenu() == -1) {
            super.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(getToolbarMenu(), menu)
            true
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // menu stays null until the menu is first prepared, so setItemTitle calls made before that
        // change nothing.
        this.menu = menu
        val menuRefresh = menu.findItem(R.id.menu_refresh)
        if (menuRefresh != null) {
            menuRefresh.setOnMenuItemClickListener {
                toolbarRefresh()
                true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Every item is reported as handled, so super.onOptionsItemSelected never runs.
        return true
    }

    protected fun setToolbarHomeIcon(iconId: Int): ActionBar? {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(iconId)
        }
        return actionBar
    }

    protected fun setOverflowIcon(iconId: Int = R.drawable.ic_point) {
        if (toolbar != null) {
            toolbar!!.overflowIcon = resources.getDrawable(iconId, null)
        }
    }

    protected fun setItemTitle(i: Int, title: String) {
        // The lookup is posted to the UI thread, so the method can be called from any thread.
        runOnUiThread {
            val menuItem =
                menu?.findItem(i)
            if (menuItem != null) {
                menuItem.setTitle(title)
            }
        }
    }

    open fun toolbarRefresh() {}

    abstract fun getToolbarMenu(): Int
}
