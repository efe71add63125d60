/*
 * Puts one fragment in the container per bottom-navigation item; each tab change builds a new
 * fragment, so the tab's screen state starts fresh.
 */
package com.example.swiftprocessorv1

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Hosts the three tabs behind the bottom navigation, opening on the home tab. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.bottomNav).setOnItemSelectedListener { item ->
            show(
                when (item.itemId) {
                    R.id.nav_transactions -> TransactionsFragment()
                    R.id.nav_profile -> ProfileFragment()
                    else -> HomePayFragment()
                }
            )
            // Returning true marks the item as selected.
            true
        }
        // Only on first creation; after recreation the fragment manager restores the fragment
        // already there.
        if (savedInstanceState == null) show(HomePayFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }
}
