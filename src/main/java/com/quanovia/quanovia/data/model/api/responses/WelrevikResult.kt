package com.quanovia.quanovia.data.model.api.responses

/**
 * Has no fields, so any JSON body maps to it.
 */
class WelrevikResult
