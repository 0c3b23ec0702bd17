/*
 * Runs a timed, simulated three-stage cooling sequence and reports it to the UI through
 * progressHandler messages. onCreate binds views and creates the handler and a worker thread, and
 * onResume starts a fresh worker only when none is running. The stages run as a chain:
 * runCpuRepair posts its stage message, animates seven named steps and then calls runMemoryRepair,
 * which does the same and calls runDisplayRepair. finishRepair records the cycle with PowerUtils,
 * broadcasts a notice action and posts the finish message, and onDestroy interrupts the worker.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.base.BaseActivity;

public class BaoyangDeepActivity extends BaseActivity {
    ImageView deepImage;
    ProgressBar progressBar;
    ScrollView scrollView;
    /**
     * Container to which addStepView appends one inflated row per step.
     */
    LinearLayout textLayout;
    TextView noticeBar;

    private ImageView rollingImage;//the rolling light

    TextView percentText;//text for displaying progress of each stage

    private Handler progressHandler;//handle the progressbar
    int progress = 0;//percent for each stage
    /**
     * Percent added per 100 ms tick; at 5, a step takes 20 ticks, about two seconds.
     */
    private int progressStep = 5;
    private Thread workerThread = null;//for work to do

    /***
     * on each stage, simulate a progressing status (0%->100%)
     * @throws InterruptedException
     */
    private void animateStep(String percentName) throws InterruptedException {
        // Posts the step name first, then one progress value per tick, clamped so that the last
        // value is exactly 100. Example: with progressStep 5 the values are 5, 10, and so on up to
        // 100, while a step of 30 would send 30, 60, 90, 100. Views are not touched here;
        // everything goes through the handler.
        Message change_percent_msg = new Message();
        change_percent_msg.what = 1092;
        change_percent_msg.obj = percentName;
        progressHandler.sendMessage(change_percent_msg);
        int stepProgress = 0;
        //一个环节耗时控制，现设置从0%-100%的时间在5秒以内
        while(true){
            Thread.sleep(100);//控制加载的速度，数值越大加载速度越慢
            stepProgress += progressStep;
            Message progressbar_msg = new Message();
            progressbar_msg.what = 1365;

            if(stepProgress>100){
                stepProgress = 100;
            }
            progressbar_msg.obj = stepProgress;
            progressHandler.sendMessage(progressbar_msg);
            if(stepProgress>=100){
                break;
            }
        }
    }

    private void startWorker() {
        // A Thread cannot be started twice, so a new one is made for each run. A thread that is
        // still alive means a run is in progress, and a resume leaves it alone. On the first
        // resume, the thread made in onCreate is replaced without ever being started.
        if ((workerThread != null) && (!workerThread.isAlive())) {
            resetProgress();
            createWorker();
            workerThread.start();
        }
    }

    /***
     * add simulating progress's TextView for the specific stage process
     * @param percentName the process name
     */
    final void addStepView(String percentName){
        // Each call adds a row and repoints percentText to that row's percent label, so later
        // progress updates reach only the newest row.
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressView = inflater.inflate(R.layout.baoyang_percent, null);
        TextView progressTextview = (TextView)progressView.findViewById(R.id.content);
        progressTextview.setText(percentName);

        percentText = (TextView)progressView.findViewById(R.id.percent);
        percentText.setText("0%");
        textLayout.addView(progressView);
    }

    /**
     * Returns the bar, counter, image and notice text to their starting state before a new run.
     */
    private void resetProgress() {
        progressBar.setProgress(0);
        progress = 0;
        deepImage.setImageDrawable(getResources().getDrawable(R.drawable.deep_cpu));
        deepImage.invalidate();
        noticeBar.setText("正在进行手机CPU硬件降温");
    }

    private void createWorker() {
        workerThread = new DeepBaoyangThread(this);
    }
    private void createHandler() {
        progressHandler = new DeepBaoyangHandler(this, this);
    }
    
    
    
    
    /***
     * CPU deep baoyang--CPU intensive processing
     * @throws InterruptedException
     */
    final void runCpuRepair() throws InterruptedException{
        String[] progressTexts = {"正在初始化手机CPU控制程序",
                "正在进行手机CPU检测",
                "CPU repair program ready",
                "CPU power test",
                "Restoring CPU operation speed",
                "Restoring CPU power",
                "Re read the CPU data"};

        // The stage-start message goes out before the first step of the stage.
        progressHandler.sendEmptyMessage(273);
        for(String progressText : progressTexts){
            animateStep(progressText);
        }

        // Stages are chained, each calling the next after its last step, so one call to
        // runCpuRepair runs all 21 steps, roughly 42 seconds at the default step.
        runMemoryRepair();

    }

    /***
     * item 2 memory stage
     * @throws InterruptedException
     */
    private void runMemoryRepair()throws InterruptedException{
        String[] progressTexts = {"正在初始化手机内存控制程序",
                "正在进行手机内存检测",
                "The program began to work",
                "phone memory performance test",
                "Memory fragments are finishing",
                "Adjusting performance",
                "Re acquisition memory data",};

        progressHandler.sendEmptyMessage(546);
        for(String progressText : progressTexts){
            animateStep(progressText);
        }
        runDisplayRepair();
    }

    /***
     * item 3 display chip cooling stage
     * @throws InterruptedException
     */
    private void runDisplayRepair() throws InterruptedException {
        String[] progressTexts = {"正在初始化显示芯片降温程序",
                "正在进行显示芯片检测",
                "Display chip proofreading",
                "Display chip performance test",
                "Test are intelligent control",
                "The intelligent control",
                "Re read the display chip data"};
        progressHandler.sendEmptyMessage(819);
        for(String progressText : progressTexts){
            animateStep(progressText);
        }
    }

    /***
     * finish repair
     */
    final void finishRepair(){

        PowerUtils.recordDownCycle(getApplicationContext());
        //notify the status notice receiver
        Intent intent = new Intent();
        // The broadcast is implicit, addressed by action string only, so any receiver registered
        // for that action gets it.
        intent.setAction("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver");
        sendBroadcast(intent);

        //send finish message
        progressHandler.sendEmptyMessage(1638);
    }

    /***
     * item rolling light starting animation
     */
    final void startRollingAnimation(){
        //启动滚动光浮动动画
        Animation rolling_animation = AnimationUtils.
                loadAnimation(getApplicationContext(), R.anim.baoyang_deep_rolling);
        rolling_animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The view is made visible only after the animation starts, so it first appears already
        // moving.
        rollingImage.startAnimation(rolling_animation);
        rollingImage.setVisibility(View.VISIBLE);
    }
    
    
    private void bindViews() {
        noticeBar = (TextView)findViewById(R.id.notice_bar);
        scrollView = (ScrollView)findViewById(R.id.progressbar_text_scroll);
        textLayout = (LinearLayout)findViewById(R.id.progressbar_text_layout);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        rollingImage = (ImageView)findViewById(R.id.deep_rolling);
        deepImage = (ImageView)findViewById(R.id.deep_img);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baoyang_deep);
        bindViews();
        createHandler();
        createWorker();
        super.initBase();
    }
    @Override
    public void onResume(){
        super.onResume();
        startWorker();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // ends a run in progress: its next step's sleep throws, so it neither finishes nor posts
        workerThread.interrupt();
    }
    
    
}
