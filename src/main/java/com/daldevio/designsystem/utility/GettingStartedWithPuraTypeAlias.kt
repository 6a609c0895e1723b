package com.daldevio.designsystem.utility
