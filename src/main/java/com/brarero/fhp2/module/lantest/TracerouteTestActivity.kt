/*
 * Runs a traceroute test screen: the user types or picks a host, which must parse as an IP address
 * or a domain before a TracerouteOperation is started on it. Output reaches the screen two ways:
 * the operation's callback appends raw text directly, while error and stop text goes through
 * mhandler, which filters and trims command prefixes first. Saved hosts live in urlList, loaded
 * from a config file in onCreate and rewritten to it after each save or remove. The operation is
 * created in onCreate and closed in onDestroy, and start, stop and destroy dereference it with !!.
 */
package com.brarero.fhp2.module.lantest

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.brarero.fhp2.BaseActivity
import com.brarero.fhp2.R
import com.brarero.fhp2.util.CommonUtil
import com.brarero.fhp2.util.FileUtil
import com.dalrevex.sdk.constant.CmdMessage
import com.dalrevex.sdk.operation.blue.TracerouteOperation
import com.dalrevex.sdk.util.ToastUtil

@Suppress("IMPLICIT_BOXING_IN_IDENTITY_EQUALS", "IMPLICIT_CAST_TO_ANY")
class TracerouteTestActivity : BaseActivity(), View.OnClickListener {
    private var etData: EditText? = null
    /**
     * Message codes that mhandler dispatches on; the literal codes 10000 and 10001 are handled
     * alongside them.
     */
    private val ERROR_MESSAGE = -1
    private val NORMAL_MESSAGE = 1
    private var FORCESTOP_MESSAGE = 0
    @Volatile
    private var isRunning = false
    private var tracerouteOperation: TracerouteOperation? = null
    /**
     * Saved hosts, replaced by the file's lines in onCreate; the save branch keeps its size from
     * growing past five.
     */
    private var urlList: MutableList<String> = ArrayList()

    /**
     * Prefix of the form "CMD:v," where v is the traceroute-get command value; the 10001 branch
     * strips it from each output line.
     */
    private val IGNORE = "CMD:" + CmdMessage.MSG_TRACEROUTE_GET.value + ","

    @SuppressLint("HandlerLeak")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lantest_traceroutetest_blue)
        etData = findViewById<EditText>(R.id.et_cmd_return)
        urlList = FileUtil.readFileByLines("/sdcard/zznew/config/traceroutetest/config.txt")
        findViewById<Button>(R.id.save).setOnClickListener(this)
        findViewById<Button>(R.id.remove).setOnClickListener(this)
        findViewById<Button>(R.id.start).setOnClickListener(this)
        findViewById<Button>(R.id.stop).setOnClickListener(this)
        findViewById<Button>(R.id.quit).setOnClickListener(this)
        findViewById<ImageView>(R.id.traceroute_drop_down).setOnClickListener(this)
        tracerouteOperation = TracerouteOperation()
        // Callback text is appended unfiltered, unlike text routed through mhandler.
        tracerouteOperation!!.setTracerouteCallBack(object : TracerouteOperation.TracerouteCallBack {
            override fun backMsg(s: String?) {
                etData!!.append(s)
            }
        })
        // Prefills the input with the first saved host.
        if (urlList.isNotEmpty()) {
            findViewById<EditText>(R.id.traceroute_ipaddress).setText(urlList[0])
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start -> {
                val hostAddrString = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                // A blank or whitespace-only entry only shows a toast; a non-blank one that is
                // neither an IP nor a domain is reported through ERROR_MESSAGE, which also sets
                // forceStop.
                if (CommonUtil.isEmpty(hostAddrString.trim())) {
                    Toast.makeText(this, "地址输入栏为空！", Toast.LENGTH_SHORT).show()
                    return
                } else if (!CommonUtil.isIpAddress(findViewById<EditText>(R.id.traceroute_ipaddress).text.toString())
                        && !CommonUtil.isNetworkDomain(findViewById<EditText>(R.id.traceroute_ipaddress).text.toString())) {
                    val str = "traceroute: unknown host " + findViewById<EditText>(R.id.traceroute_ipaddress).text.toString() + "\n"
                    mhandler.obtainMessage(ERROR_MESSAGE, str).sendToTarget()
                    return
                }

                // Clears earlier output, then disables Start until Stop re-enables it.
                etData!!.setText("")
                startCommandThread(findViewById<EditText>(R.id.traceroute_ipaddress).text.toString())
                findViewById<Button>(R.id.start).isEnabled = false
            }
            R.id.stop -> {
                LanTestEnv.forceStop = true
                isRunning = false
                val info = "人工停止测试！"
                // Code 10001 sends the stop notice through the line filter, not the plain error
                // path.
                mhandler.obtainMessage(10001, info).sendToTarget()
                tracerouteOperation!!.stop()
                findViewById<Button>(R.id.start).isEnabled = true
            }
            R.id.quit -> {
                // onDestroy then closes the operation after finish.
                LanTestEnv.forceStop = true
                finish()
            }
            R.id.traceroute_drop_down -> alertList()
            R.id.save -> {
                val hostAddrString = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                if (CommonUtil.isEmpty(hostAddrString.trim())) {
                    Toast.makeText(this, "地址输入栏为空！", Toast.LENGTH_SHORT).show()
                    return
                }
                val addr = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                // A duplicate is ignored, with no file write and no toast.
                if (urlList.contains(addr)) {
                    return
                }
                // Once the list holds five or more entries, the first (oldest) entry is removed
                // before the new one is appended, so the size does not grow.
                if (urlList.size >= 5) {
                    urlList.removeAt(0)
                }
                urlList.add(addr)
                // The whole list is rewritten each time, one entry per line as read back in
                // onCreate.
                FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
                ToastUtil.getInstance().toastShowL("保存成功！")
            }
            R.id.remove -> if (CommonUtil.isEmpty(findViewById<EditText>(R.id.traceroute_ipaddress).text.toString().trim())) {
                return
            } else {
                val removeAddr = findViewById<EditText>(R.id.traceroute_ipaddress).text.toString()
                // Removes the first matching entry; if none matches, the file is still rewritten
                // unchanged.
                urlList.remove(removeAddr)
                FileUtil.writeFile("/sdcard/zznew/config/traceroutetest/config.txt", urlList)
                findViewById<EditText>(R.id.traceroute_ipaddress).setText("")
                ToastUtil.getInstance().toastShowL("删除成功！")
            }
        }
    }

    /**
     * Dialog items are an array copy of urlList, and the tapped index is looked up in urlList
     * itself, so both must stay in the same order while the dialog is open.
     */
    private fun alertList() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val listItem = urlList.toTypedArray<CharSequence>()
        alertDialogBuilder
                .setItems(listItem) { dialog, which -> findViewById<EditText>(R.id.traceroute_ipaddress).setText(urlList[which]) }
        alertDialogBuilder.show()
    }

    private fun startCommandThread(urlString: String) {
        isRunning = true
        tracerouteOperation!!.tracerouteOperation(urlString)
    }


    /**
     * Relies on onCreate having created the operation, because of the !! dereference.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        tracerouteOperation!!.close()
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity.
     */
    private val mhandler = object : Handler() {

        override fun handleMessage(msg: Message) {
            if (!Thread.currentThread().isInterrupted) {
                when {
                    msg.what == FORCESTOP_MESSAGE -> {
                        LanTestEnv.forceStop = true
                    }
                    msg.what == NORMAL_MESSAGE -> {
                        // Replaces the whole text and puts the cursor just before the added
                        // newline.
                        etData!!.setText("${msg.obj}\n")
                        etData!!.setSelection("${msg.obj}".length)
                    }
                    msg.what == ERROR_MESSAGE -> {
                        etData!!.append("${msg.obj}\n")
                        LanTestEnv.forceStop = true
                    }
                    // Handled the same way as ERROR_MESSAGE.
                    msg.what == 10000 -> {
                        etData!!.append("${msg.obj}\n")
                        LanTestEnv.forceStop = true
                    }
                    msg.what == 10001 -> {
                        val text = "${msg.obj}\n"
                        // Appending "\n" before splitting leaves an empty last piece, which the
                        // blank check then skips.
                        for (info in text.split(Regex("\n"))) {
                            // Skips lines that begin with IGNORE + "INFO:0" and add fewer than
                            // five more characters; for example, IGNORE + "INFO:0END" adds three
                            // and is dropped.
                            if (("" == info.trim { it <= ' ' }) || (info.startsWith(IGNORE + "INFO:0") && (info.length < (IGNORE + "INFO:0").length + 5))) {
                                continue
                            }
                            // For example, "CMD:v,hop data,INFO:0" becomes "hop data\n"; any "END"
                            // anywhere in the line is removed too.
                            val data = info.replace(IGNORE, "").replace("END", "").replace(",INFO:0", "") + "\n"
                            etData!!.append(data)
                        }
                        // Moves the cursor to the end so the newest output is in view.
                        etData!!.setSelection(etData!!.text.length)
                    }
                }
            }
            // Runs for every message, including those the interrupt check skipped.
            super.handleMessage(msg)
        }
    }

    /**
     * Returns true without adding any items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
