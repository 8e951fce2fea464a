/*
 * Shows a form with two ID fields and a button; each tap reads both fields and shows a short toast
 * naming the first empty one, or a calling notice when both are filled.
 */
package com.cytario.ir.activities.ktpk

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.cytario.oaklandtellus.R

class VideoCallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_call)

        // The fields are read inside the listener, so each tap checks their current text.
        findViewById<Button>(R.id.buttonVideoCall).setOnClickListener{
            val inspectorID = findViewById<EditText>(R.id.edtInspectorID).text.toString()
            val requesterID = findViewById<EditText>(R.id.edtRequesterID).text.toString()

            // The checks run in order, so when both fields are empty only the inspector message
            // appears. A field holding only spaces counts as filled.
            if (inspectorID == "") {
                Toast.makeText(applicationContext, "inspectorID required", Toast.LENGTH_SHORT).show()
            } else if (requesterID == ""){
                Toast.makeText(applicationContext, "requesterID required", Toast.LENGTH_SHORT).show()
            }else {
                Toast.makeText(applicationContext, "making video call", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
