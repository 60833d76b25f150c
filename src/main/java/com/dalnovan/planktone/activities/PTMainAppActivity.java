package com.dalnovan.planktone.activities;
public class PTMainAppActivity extends android.app.Activity {}
