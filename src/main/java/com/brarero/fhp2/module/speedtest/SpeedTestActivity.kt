/*
 * Runs a speed test against an address the user types or picks, and keeps a short history of
 * addresses in a text file on external storage. onCreate wires every button to onClick, registers
 * the handler with ServiceEngine and loads the history into urlList. A start sends a signal to the
 * service, and the service's StringReply messages come back through the handler into the output
 * field. isRun links start with stop, so quitting or destroying the screen interrupts a test that
 * is still running.
 */
package com.brarero.fhp2.module.speedtest

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog

import com.brarero.fhp2.BaseActivity
import com.brarero.fhp2.R
import com.brarero.fhp2.util.FileUtil
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.replys.blue.StringReply
import com.dalrevex.sdk.service.signal.blue.InterruptSpeedSignal
import com.dalrevex.sdk.service.signal.blue.StartSpeedTest105Signal

import dalrevex.com.wifi.toast

class SpeedTestActivity : BaseActivity(), View.OnClickListener {

    private var adapter: ArrayAdapter<String>? = null

    private var urlList = mutableListOf<String>()

    /**
     * Receives the replies the service sends once onCreate has registered it. Handler() binds to
     * the looper of the thread that builds the activity, so appending to views happens on that
     * thread. Each StringReply's text is appended in arrival order, so the output field builds up
     * the test log.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val obj = msg?.obj
            if (obj is StringReply) {
                findViewById<EditText>(R.id.speed_test_etData).append(obj.data)
                //如果显示内容包含平均速度，则测速结束，恢复开始按钮
                if (obj.data?.contains("AVERAGESPEED") == true) {
                    findViewById<Button>(R.id.speed_test_start).isClickable = true
                }
            }
        }
    }

    /**
     * Set by startSpeed and cleared only by stopSpeed. close and onDestroy check it to decide
     * whether an interrupt must still be sent.
     */
    private var isRun = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speed_test_activity)

        findViewById<Button>(R.id.speed_test_start).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_stop).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_quit).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_save).setOnClickListener(this)
        findViewById<Button>(R.id.speed_test_remove).setOnClickListener(this)
        findViewById<EditText>(R.id.speed_test_ipaddress).setOnClickListener(this)
        findViewById<ImageView>(R.id.speed_test_drop_down).setOnClickListener(this)

        ServiceEngine.getServiceEngine().addHandler(handler)

        // Each line of the file becomes one saved address. The first line, if any, prefills the
        // address field.
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/speed/httpconfig.txt")
        if (urlList.size > 0) {
            findViewById<EditText>(R.id.speed_test_ipaddress).setText(urlList[0])
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.speed_test_start -> {
                startSpeed()
            }
            R.id.speed_test_stop -> {
                stopSpeed()
            }
            R.id.speed_test_save -> {
                save()
            }
            R.id.speed_test_remove -> {
                remove()
            }
            R.id.speed_test_drop_down -> {
                alertList()
            }
            R.id.speed_test_quit -> {
                close()
            }
        }
    }

    private fun startSpeed() {

        val ip = findViewById<EditText>(R.id.speed_test_ipaddress).text.toString().trim()

        // The buffer size is trimmed but not checked, so an empty field is passed to the signal as
        // an empty string.
        val bufferSize = findViewById<EditText>(R.id.speed_test_bufferSize).text.toString().trim()

        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }
        ServiceEngine.getServiceEngine().sendDataToService(StartSpeedTest105Signal(ip,"0",bufferSize))

        // The start button stays visible but ignores clicks until stopSpeed runs or the handler
        // sees the average-speed line, which blocks a second start while a test runs.
        findViewById<Button>(R.id.speed_test_start).isClickable = false
        isRun = true
    }

    private fun stopSpeed() {
        findViewById<EditText>(R.id.speed_test_etData).append(this.resources.getString(R.string.manual_stop_speed_measurement))
        ServiceEngine.getServiceEngine().sendDataToService(InterruptSpeedSignal())
        findViewById<Button>(R.id.speed_test_start).isClickable = true
        isRun = false
    }

    private fun save() {
        // This text is not trimmed, unlike in startSpeed, so "a" and "a " count as different
        // entries and are saved with their spaces.
        val ip = findViewById<EditText>(R.id.speed_test_ipaddress).text.toString()
        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }
        // A duplicate returns without a toast. The list keeps at most five entries: when full, the
        // first (oldest) one is dropped before appending, so [a,b,c,d,e] plus f gives [b,c,d,e,f].
        if (urlList.contains(ip)) return
        if (urlList.size >= 5) {
            urlList.removeAt(0)
        }
        urlList.add(ip)
        // The whole list is rewritten on each save, so the file mirrors urlList after every
        // change.
        FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt",urlList)
        adapter?.notifyDataSetChanged()
        toast(R.string.tips_save_success)
    }

    private fun alertList() {
        val builder = AlertDialog.Builder(this)
        // The dialog shows an array copied when it opens. A tap uses its index to look up urlList
        // and fill the address field.
        builder.setItems(urlList.toTypedArray()) { di, i ->
            findViewById<EditText>(R.id.speed_test_ipaddress).setText(urlList[i])
        }
        builder.show()
    }

    private fun remove() {
        val ip = findViewById<EditText>(R.id.speed_test_ipaddress).text.toString()
        if (TextUtils.isEmpty(ip)) {
            toast(R.string.tips_ipaddress_is_null)
            return
        }
        // Removing an address that is not in the list changes nothing, but the file is still
        // rewritten, the field is cleared and success is shown.
        urlList.remove(ip)
        FileUtil.writeFile("/sdcard/zznew/config/speed/httpconfig.txt",urlList)

        findViewById<EditText>(R.id.speed_test_ipaddress).setText("")
        toast(R.string.tips_delete_success)
    }

    private fun close() {
        if(isRun){
            stopSpeed()
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(isRun){
            // The interrupt is sent directly rather than through stopSpeed, so nothing is appended
            // to views that are being torn down.
            ServiceEngine.getServiceEngine().sendDataToService(InterruptSpeedSignal())
        }
        // Pending messages are dropped and the handler is unregistered, so no later reply touches
        // the views of this destroyed activity.
        handler.removeCallbacksAndMessages(null)
        ServiceEngine.getServiceEngine().removeHandler(handler)
    }
}
