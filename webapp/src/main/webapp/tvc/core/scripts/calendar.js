/*
 * Date fields of the top panel forms: selectDate opens a calendar (Pikaday, dates through moment) under the field,
 * in the page's LOCALE and CALENDAR_SETTINGS (month and day names, first day of the week); the date picked is
 * written in the server's display format (calendar service) and saved with updateField; a click outside closes it.
 * clearDate empties the field.
 */
moment.locale(LOCALE);

function selectDate(inputId) {
    var input = document.getElementById(inputId);
    var iso = input.getAttribute('isovalue');
    var picker = new Pikaday({
        defaultDate: iso ? moment(iso).toDate() : new Date(),
        setDefaultDate: !!iso,
        firstDay: CALENDAR_SETTINGS.firstDay,
        i18n: {months: CALENDAR_SETTINGS.months, weekdays: CALENDAR_SETTINGS.weekdays, weekdaysShort: CALENDAR_SETTINGS.weekdaysShort},
        onSelect: function(date) {
            close();
            input.value = calendar.formatForDisplay(date.getFullYear(), date.getMonth(), date.getDate());
            input.setAttribute('isovalue', moment(date).format('YYYY-MM-DD'));
            updateField(inputId, function() {}, function() {});
        }
    });
    input.parentNode.insertBefore(picker.el, input.nextSibling);
    /* taken before the calendar's own handler, which redraws it */
    function close(e) {
        if (!e || !picker.el.contains(e.target)) {
            document.removeEventListener('mousedown', close, true);
            picker.destroy();
        }
    }
    document.addEventListener('mousedown', close, true);
}

function clearDate(inputId) {
    var input = document.getElementById(inputId);
    input.value = '';
    input.setAttribute('isovalue', '');
    updateField(inputId, function() {}, function() {});
}
