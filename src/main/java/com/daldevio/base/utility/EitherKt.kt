package com.daldevio.base.utility
