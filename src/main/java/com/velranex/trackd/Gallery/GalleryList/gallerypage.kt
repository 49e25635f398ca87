/*
 * Activity that only shows the activity_gallerypage layout when created; it holds no state or
 * logic.
 */
package com.velranex.trackd.Gallery.GalleryList

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velranex.trackd.R

class gallerypage : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallerypage)
    }
}
