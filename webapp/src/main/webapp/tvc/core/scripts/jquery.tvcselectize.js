/*
 * $.fn.tvcselectize: the selectize plug-in on the autocomplete fields of the top panel forms
 * (select[data-autocomplete], set up when the page is ready). Options: the field's own settings
 * (window[data-var-name], from its AutoCompleteSettings), then the page's (data-var-system, e.g. onBlur); the
 * choices are loaded from the autocomplete service with the field's handler (data-handler) and the panel's object
 * (labelled by their value where the handler gives no label).
 */
(function($) {
    $.fn.tvcselectize = function() {
        return this.each(function() {
            var select = $(this);
            var handler = select.attr('data-handler');
            select.selectize($.extend({
                valueField: 'value',
                labelField: 'label',
                searchField: ['label', 'value'],
                load: function(query, callback) {
                    $.ajax({type: 'POST', url: pageInfo.contextPath + '/tvc-action/json/autocomplete/perform', dataType: 'json',
                        data: JSON.stringify([{handler: handler, q: query, panelId: window.PANELID}]),
                        success: function(options) { callback($.map(options || [], function(o) { return $.extend({label: o.value}, o); })); },
                        error: function() { callback(); }});
                }
            }, window[select.attr('data-var-name')], eval('(' + select.attr('data-var-system') + ')')));
        });
    };

    $(function() {
        $('select[data-autocomplete]').tvcselectize();
    });
})(jQuery);
