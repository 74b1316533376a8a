// the script action's test: greets the name the request gives
response.getWriter().print("Hello " + request.getParameter("name"));
