/*
 * Gives one button for each service operation: speed test, DHCP, PPPoE, device info and download
 * speed test. Each click sends one signal through ServiceEngine, or starts SpeedTestEngine with a
 * Parameter filled in once in onCreate. Stop buttons send the matching interrupt signal, and no
 * replies are read here.
 */
package com.brarero.fhp2.module.test

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.brarero.fhp2.R
import com.dalrevex.sdk.Parameter
import com.dalrevex.sdk.SpeedTestEngine
import com.dalrevex.sdk.service.ServiceEngine
import com.dalrevex.sdk.service.signal.blue.DHCP102Signal
import com.dalrevex.sdk.service.signal.blue.InterruptDHCPSignal
import com.dalrevex.sdk.service.signal.blue.InterruptPPPOESignal
import com.dalrevex.sdk.service.signal.blue.InterruptSpeedSignal
import com.dalrevex.sdk.service.signal.blue.PPPOESignal
import com.dalrevex.sdk.service.signal.blue.StartSpeedTest105Signal
import com.dalrevex.sdk.service.signal.cmd.GetDeviceInfoSignal

class TestActivity : AppCompatActivity(), View.OnClickListener {

    internal var parameter: Parameter = Parameter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test2)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        findViewById<Button>(R.id.start_speed_test).setOnClickListener(this)
        findViewById<Button>(R.id.test_dhcp).setOnClickListener(this)
        findViewById<Button>(R.id.test_diss_dhcp).setOnClickListener(this)
        findViewById<Button>(R.id.test_pppoe).setOnClickListener(this)
        findViewById<Button>(R.id.test_diss_pppoe).setOnClickListener(this)
        findViewById<Button>(R.id.test_get_deviceinfo).setOnClickListener(this)
        findViewById<Button>(R.id.start_down_speed_test).setOnClickListener(this)
        findViewById<Button>(R.id.stop_down_speed_test).setOnClickListener(this)

        // These fixed values are set once and reused by every click on the speed-test button.
        parameter.account = "test"
        parameter.password = "test"
        parameter.order = "87654"
        parameter.initiationOrder = "567432"
        parameter.initiationTime = "20190514"
        parameter.up = "100"
        parameter.city = "湖州"
        parameter.mode = "1"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.start_speed_test -> {
                SpeedTestEngine.getInstance().startSpeedTest(parameter)
            }
            R.id.test_dhcp -> {
                ServiceEngine.getServiceEngine().sendDataToService(DHCP102Signal())
            }
            R.id.test_diss_dhcp -> {
                ServiceEngine.getServiceEngine().sendDataToService(InterruptDHCPSignal())
            }
            R.id.test_pppoe -> {
                // The PPPoE signal gets a fixed account and password that are separate from the
                // ones stored in parameter.
                ServiceEngine.getServiceEngine().sendDataToService(PPPOESignal("test", "test"))
            }
            R.id.test_diss_pppoe -> {
                ServiceEngine.getServiceEngine().sendDataToService(InterruptPPPOESignal())
            }
            R.id.test_get_deviceinfo -> {
                ServiceEngine.getServiceEngine().sendDataToService(GetDeviceInfoSignal())
            }
            R.id.start_down_speed_test -> {
                downSpeed()
            }
            R.id.stop_down_speed_test -> {
                ServiceEngine.getServiceEngine().sendDataToService(InterruptSpeedSignal())
            }
            else -> {
            }
        }
    }

    private fun downSpeed(){
        val urls = StringBuilder()
        // The range 0..3 is inclusive, so the URL is appended four times, each copy followed by a
        // space. The result is four space-separated copies with one trailing space.
        for (i in 0..3) {
            urls.append("http://203.0.113.10:18989/speed/pda/download?downstream=100&taskId=YOUR_TASK_ID ")
        }
        // This call uses the two-argument constructor, so no buffer size is given, unlike in the
        // speed test screen.
        ServiceEngine.getServiceEngine().sendDataToService(StartSpeedTest105Signal(urls.toString(),"0"))
    }

}
