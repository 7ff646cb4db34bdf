/*
 * Lists the puzzle features, each pairing a drawable resource id with a display title. Declaration
 * order sets each constant's ordinal and the order of values().
 */
package com.melladex.puzzle.bean

import com.melladex.puzzle.R

/**
 * 拼图功能枚举
 */
enum class FunctionEnum (val drawableRes :Int, val title :String){
    TEMPLATE(R.drawable.template_puzzle_icon, "模板"),
    LINE(R.drawable.longpicture, "拼图"),
    HEALTHCODE(R.drawable.health_code, "拼健康码"),
    VERTIVAL(R.drawable.vertical_puzzle_icon, "拼长图"),
    WORD(R.drawable.word_puzzle_icon, "拼台词"),
    NINE(R.drawable.dabc, "九宫格"),
    HORIZONTAL(R.drawable.horizontal_puzzle_icon, "横拼"),
    SITE(R.drawable.local, "网址截图"),
    USERGROUP(R.drawable.groupthree, "用户群"),
    GIFMAKER(R.drawable.pgif, "动图制作"),
    IDPHOTO(R.drawable.iphoto, "免费证件照");
}
