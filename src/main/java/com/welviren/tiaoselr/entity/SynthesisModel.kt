package com.welviren.tiaoselr.entity

/** A pattern of the synthesis screen: its name and the 4x5 colour matrix it lays on the background. */
class SynthesisModel(val patternName: String, val pattern: FloatArray)
