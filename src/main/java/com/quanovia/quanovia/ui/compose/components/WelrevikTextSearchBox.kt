/*
 * A search box that shows a single-line text field with a list of suggestions below it. The caller
 * owns the text: the field shows `query`, and each edit goes out through `onValueChange`. The list
 * appears only while the query is non-empty and there are suggestions. Pressing Done calls
 * `onSearch` with the current query, and tapping a suggestion calls it with that suggestion's
 * text. A private row composable draws each suggestion, and a preview renders several list sizes.
 */
package com.quanovia.quanovia.ui.compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.quanovia.quanovia.ui.compose.themes.WelrevikTheme

/**
 * The field never stores typed text itself. If `onValueChange` does not feed the new string back
 * as `query`, the displayed text stays unchanged.
 */
@Composable
fun WelrevikTextSearchBox(
    modifier: Modifier = Modifier,
    query: String = "",
    placeholder: String = "",
    textColor: Color = WelrevikTheme.colors.onPrimary,
    backgroundColor: Color = with(WelrevikTheme) { colors.textBoxBackground },
    fieldTextColor: Color = with(WelrevikTheme) { colors.listTextColor },
    borderColor: Color = WelrevikTheme.colors.primary,
    listTextColor: Color = with(WelrevikTheme) { colors.listTextColor },
    dividerColor: Color = with(WelrevikTheme) { colors.dividerColor },
    shape: Shape = with(WelrevikTheme) { shapes.textBox },
    suggestions: List<String> = listOf(),
    itemHeight: Dp = 50.dp,
    onValueChange: (String) -> Unit = {},
    onSearch: (String) -> Unit = {},
    focusRequester: FocusRequester = FocusRequester(),
    ) {


    // Background and border are applied before the caller's modifier, so any padding the caller
    // adds insets the content inside the shaped, bordered area rather than outside it.
    Box(
        modifier = Modifier
            .background(backgroundColor, shape)
            .border(BorderStroke(1.dp, borderColor), shape)
            .then(modifier)

    ) {
        Column(
            modifier = Modifier.padding(0.dp)
        ) {
            // The field's background and both indicator colours are transparent, so the Box's
            // shaped background and border show through. The Done action sends `query`, which is
            // the value last passed in by the caller.
            TextField(
                modifier = Modifier
                    .border(1.dp, Color.Transparent)
                    .padding(0.dp)
                    .focusRequester(focusRequester),
                value = query,
                onValueChange = onValueChange,
                placeholder = { Text(placeholder) },
                keyboardActions = KeyboardActions(onDone = {
                    onSearch(query)
                }),
                singleLine = true,
                maxLines = 1,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = textColor,
                    backgroundColor = Color.Transparent,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    placeholderColor = fieldTextColor
                ),

                )

            // An empty query hides the list even when suggestions are supplied.
            if (query.isNotEmpty()) {
                if (suggestions.isNotEmpty()) {
                    // This state is created only while the list is in composition. When the query
                    // or suggestions become empty, the state is dropped, and the list's scroll
                    // position starts over the next time it appears.
                    val listState: LazyListState = rememberLazyListState()

                    // With the default 50.dp item height, nine suggestions give a 150.dp list
                    // whose other rows scroll into view. Two suggestions give 100.dp, and one
                    // gives 50.dp.
                    LazyColumn(
                        Modifier
                            // Show at most three suggestions before scrolling
                            .height(itemHeight * minOf(suggestions.size, 3))
                            .padding(0.dp)
                            .background(Color.Transparent, RectangleShape),
                        state = listState
                    ) {
                        // Each row passes its own text to `onClick`, so tapping a suggestion
                        // searches for that suggestion rather than for the typed query.
                        items(suggestions) { out ->

                            ChannelListItem(
                                out,
                                listTextColor,
                                dividerColor,
                                itemHeight
                            ) { onSearch(it) }
                        }
                    }
                }


            }


        }

    }
}

@Composable
private fun ChannelListItem(
    text: String,
    textColor: Color,
    dividerColor: Color,
    height: Dp,
    onClick: (String) -> Unit
) {
    // The row is fixed to the given height, and its content is a 1.dp divider, 15.dp of space, the
    // text and another 15.dp. The click area sits inside the 15.dp horizontal padding, so taps in
    // that margin are ignored.
    Column(
        Modifier
            .padding(horizontal = 15.dp)
            .height(height)
            .background(Color.Transparent)
            .clickable { onClick(text) }
    ) {
        // Each divider sits at the top of its row, so the first row's divider also separates the
        // list from the text field.
        Divider(
            color = dividerColor,
            thickness = 1.dp,
        )
        Spacer(Modifier.height(15.dp))
        Text(text = text, color = textColor)
        Spacer(Modifier.height(15.dp))
    }
}


@Preview()
@Composable
private fun PreviewWelrevikTextSearchBox() {
    // These nine entries are more than the three visible rows, so the first preview shows a
    // scrollable list.
    val suggestions = listOf(
        "Afghanistan",
        "Albania",
        "Algeria",
        "Andorra",
        "Angola",
        "Anguilla",
        "Antigua and Barbuda",
        "Argentina",
        "Australia"
    )

    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.Top
    ) {

        WelrevikTextSearchBox(
            query = "A",
            suggestions = suggestions,
        )
        Spacer(Modifier.size(10.dp))

        // With an empty query, this box shows only the placeholder and no list.
        WelrevikTextSearchBox(
            placeholder = "This is a hint",
        )
        Spacer(Modifier.size(10.dp))

        val aSuggestions = listOf("Afghanistan", "Albania", "Algeria")

        // The three boxes below use three, two and one suggestions, giving list heights of 150,
        // 100 and 50 dp.
        WelrevikTextSearchBox(
            query = "A",
            suggestions = aSuggestions,
        )
        Spacer(Modifier.size(10.dp))
        WelrevikTextSearchBox(
            query = "A",
            suggestions = aSuggestions.take(2),
        )
        Spacer(Modifier.size(10.dp))
        WelrevikTextSearchBox(
            query = "A",
            suggestions = aSuggestions.take(1),
    )

    }
}
